/*
 * Stand-in for the Easemob chat SDK's message (the SDK is not served by any registry).
 * Holds only what the app reads: id, sender, receiver, chat type, attributes and the unread flag.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private final String msgId;
	private final String from;
	private final String to;
	private final ChatType chatType;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private boolean unread = true;

	public EMMessage(String msgId, String from, String to, ChatType chatType) {
		this.msgId = msgId;
		this.from = from;
		this.to = to;
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	@Override
	public String toString() {
		return from + ": " + msgId;
	}
}
