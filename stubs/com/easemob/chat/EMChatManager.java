/*
 * Stand-in for the Easemob chat SDK's manager: keeps the conversations in memory, one per user or
 * group id. No chat server is reached.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized EMConversation getConversation(String id, boolean isGroup) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * Stores the message in the conversation it belongs to: the group for a group message, the
	 * sender otherwise.
	 */
	public void saveMessage(EMMessage message) {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		getConversation(group ? message.getTo() : message.getFrom(), group).addMessage(message);
	}
}
