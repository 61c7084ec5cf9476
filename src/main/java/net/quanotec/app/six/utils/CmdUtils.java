/*
 * Handles a withdraw command message. It removes the withdrawn message, named by the "msgId"
 * attribute, from its conversation, and stops voice playback if that message is the one playing in
 * the open chat. It then marks the command message read and stores it. The handler is synchronized
 * on the class, and any exception is printed and swallowed.
 */
package net.quanotec.app.six.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.adapter.VoicePlayClickListener;

public class CmdUtils {

    public static synchronized void onNewWithdrawMessage(EMMessage cmdMessage) {
        try {

            String contactId;
            // A group message is filed under its recipient, which is the group, and a one-to-one
            // message under its sender.
            if (cmdMessage.getChatType() == EMMessage.ChatType.GroupChat) {
                contactId = cmdMessage.getTo();
            } else {
                contactId = cmdMessage.getFrom();
            }
            // The conversation is looked up as a group only when the "chatType" attribute is 2; a
            // missing attribute reads as 1.
            int chatType = cmdMessage.getIntAttribute("chatType", 1);
            String msgId = getValue("msgId", cmdMessage);
            EMConversation conversation = getConversation(contactId, chatType == 2);
            // With no msgId nothing is removed and playback is left alone, but the command message
            // is still marked read and saved.
            if (!TextUtils.isEmpty(msgId))
                conversation.removeMessage(msgId);
            if (ChatActivity.activityInstance != null
                    && ChatActivity.activityInstance.playMsgId != null
                    && VoicePlayClickListener.currentPlayListener != null
                    && VoicePlayClickListener.isPlaying &&
                    !TextUtils.isEmpty(msgId) &&
                    msgId.equals(ChatActivity.activityInstance.playMsgId)) {
                VoicePlayClickListener.currentPlayListener.stopPlayVoice();
            }
            cmdMessage.setUnread(false);
            EMChatManager.getInstance().saveMessage(cmdMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static EMConversation getConversation(String contactId, boolean isGroup) {
        return EMChatManager.getInstance().getConversation(contactId, isGroup);
    }

    @Nullable
    private static String getValue(String key, EMMessage message) {
        return null != message ? message.getStringAttribute(key, null) : null;
    }
}
