/*
 * Stand-in for the Easemob chat UI kit's chat screen (the kit is not served by any registry): it
 * shows whom the chat is with and that conversation's messages. Nothing is sent.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;

public class ChatActivity extends Activity {

	public static ChatActivity activityInstance;

	/** Id of the voice message being played, if any. */
	public String playMsgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		String userId = getIntent().getStringExtra("userId");
		User user = Constants.CACHES.GROUP_USERS.get(userId);
		TextView title = new TextView(this);
		title.setText(user == null ? userId : user.getName());
		ListView messages = new ListView(this);
		messages.setAdapter(new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1,
				EMChatManager.getInstance().getConversation(userId, false).getAllMessages()));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		layout.addView(messages);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}
}
