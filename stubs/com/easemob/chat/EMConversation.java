/*
 * Stand-in for the Easemob chat SDK's conversation: the messages exchanged with one user or group,
 * kept in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	public synchronized void removeMessage(String msgId) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (msgId.equals(messages.get(i).getMsgId())) {
				messages.remove(i);
			}
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
