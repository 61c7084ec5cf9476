/*
 * Tests app logic outside the HTTP layer. It covers withdrawing chat messages, caching group users
 * through the database, contact-list header letters, third-party authorization with the user
 * broadcast, and deep copies of address objects. Fixtures come from two helpers: user builds a
 * User from JSON with username "u" plus the id, and ids lists a conversation's message ids in
 * order.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.adapter.VoicePlayClickListener;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.db.SixDbHelper;
import net.quanotec.app.six.entity.CityArea;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.GroupUser;
import net.quanotec.app.six.entity.ProvinceCity;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.receiver.UserReceiver;
import net.quanotec.app.six.utils.CmdUtils;
import net.quanotec.app.six.utils.JsonDecoder;
import net.quanotec.app.six.utils.UMUtils;

public class ChatAndCacheTest extends AppTest {

	private static User user(int id, String name) {
		// Built by concatenation, so a name must not contain quotes or backslashes.
		return JsonDecoder.jsonToObject("{\"id\":" + id + ",\"username\":\"u" + id + "\",\"name\":\"" + name + "\"}",
				User.class);
	}

	private static List<String> ids(EMConversation conversation) {
		List<String> ids = new ArrayList<String>();
		for (EMMessage message : conversation.getAllMessages()) {
			ids.add(message.getMsgId());
		}
		return ids;
	}

	@Test
	public void withdrawRemovesTheMessageAndStopsItsVoice() {
		// Opened with false here; the group conversation below is opened with true.
		EMConversation chat = EMChatManager.getInstance().getConversation("u7", false);
		chat.addMessage(new EMMessage("m1", "u7", "u1", EMMessage.ChatType.Chat));
		chat.addMessage(new EMMessage("m2", "u7", "u1", EMMessage.ChatType.Chat));
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "u7")).setup().get();
		// Marks m1 as the message playing, so withdrawing it is expected to stop the voice player.
		screen.playMsgId = "m1";
		VoicePlayClickListener.currentPlayListener = new VoicePlayClickListener();
		VoicePlayClickListener.isPlaying = true;

		EMMessage withdraw = new EMMessage("c1", "u7", "u1", EMMessage.ChatType.Chat);
		withdraw.setAttribute("msgId", "m1");
		CmdUtils.onNewWithdrawMessage(withdraw);
		// m1 is gone and m2 stays; the withdraw command c1 itself is added to the conversation.
		assertEquals(Arrays.asList("m2", "c1"), ids(chat));
		assertFalse(VoicePlayClickListener.isPlaying);

		EMConversation group = EMChatManager.getInstance().getConversation("g7", true);
		group.addMessage(new EMMessage("m3", "u3", "g7", EMMessage.ChatType.GroupChat));
		EMMessage groupWithdraw = new EMMessage("c2", "u3", "g7", EMMessage.ChatType.GroupChat);
		groupWithdraw.setAttribute("msgId", "m3");
		// With chatType set to 2, the withdraw is applied to group conversation g7: m3 is removed
		// and c2 is left in its place.
		groupWithdraw.setAttribute("chatType", 2);
		CmdUtils.onNewWithdrawMessage(groupWithdraw);
		assertEquals(Collections.singletonList("c2"), ids(group));
	}

	@Test
	public void groupUsersAreCachedThroughTheDatabase() {
		SixDbHelper db = SixDbHelper.getInstance(RuntimeEnvironment.getApplication());
		db.addUsers(Arrays.asList(user(1, "张伟"), user(2, "李娜")));
		// addUsers also fills GROUP_USERS, keyed by username, as the lookup of u2 below shows.
		assertEquals(2, Constants.CACHES.GROUP_USERS.size());
		Constants.CACHES.GROUP_USERS.clear();
		// getUsers reads back from the database and refills the cache that was just cleared.
		assertEquals(2, db.getUsers().size());
		assertEquals("李娜", Constants.CACHES.GROUP_USERS.get("u2").getName());
		db.addUsers(Collections.singletonList(user(3, "王强")));
		// A second addUsers replaces the stored users rather than adding to them: only u3 remains.
		assertEquals(1, db.getUsers().size());
		// After an upgrade from version 1 to 2 the table still takes inserts and reads.
		db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 1, 2);
		db.addUsers(Collections.singletonList(user(1, "张伟")));
		assertEquals(1, db.getUsers().size());
		db.closeDB();

		GroupUser member = new GroupUser();
		member.setUser(Constants.CACHES.GROUP_USERS.get("u1"));
		// The header is an upper-case Latin initial for the name's first character, and setUser
		// also sets it on the User.
		assertEquals("Z", member.getHeader());
		assertEquals("Z", member.getUser().getHeader());
	}

	@Test
	public void headersFallBackToHashWithoutALetter() {
		GroupUser noName = new GroupUser();
		noName.setUser(user(8, ""));
		assertEquals("#", noName.getHeader());
		GroupUser digit = new GroupUser();
		digit.setUser(user(9, "1号"));
		assertEquals("#", digit.getHeader());
		GroupUser group = new GroupUser();
		// A group entry takes its header from the group name instead of a user's.
		group.setGroup(new EMGroup("g1", "北京群"));
		assertEquals("B", group.getHeader());
	}

	@Test
	public void authorizationCompletesAndUserChangesAreRebroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		final List<HashMap<String, Object>> got = new ArrayList<HashMap<String, Object>>();
		// The overridden handlers do nothing. The lambda passed to authoriztion collects the
		// result, called once with an empty map.
		new UMUtils(app) {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
		}.authoriztion("QQ", (platform, i, map) -> got.add(map));
		assertEquals(1, got.size());
		assertTrue(got.get(0).isEmpty());

		// Any incoming intent makes the receiver send a USER_ACTION broadcast, which is the first
		// one recorded.
		new UserReceiver().onReceive(app, new Intent("any"));
		assertEquals(UserReceiver.USER_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void addressCopiesShareNoCity() {
		ProvinceCity province = new ProvinceCity();
		province.setProvince(new City("110000", "北京市", false));
		province.setCitys(new ArrayList<City>(Collections.singletonList(new City("110100", "北京市", false))));
		// clone copies the province City, the list and each City in it. Changing or growing the
		// copy leaves the original's flags and size as they were.
		ProvinceCity provinceCopy = province.clone();
		provinceCopy.getProvince().setArea(true);
		provinceCopy.getCitys().get(0).setArea(true);
		provinceCopy.getCitys().add(new City("110200", "北京郊区", false));
		assertFalse(province.getProvince().isArea());
		assertFalse(province.getCitys().get(0).isArea());
		assertEquals(1, province.getCitys().size());

		CityArea city = new CityArea();
		city.setCity(new City("110100", "北京市", false));
		city.setAreas(new ArrayList<City>(Collections.singletonList(new City("110101", "东城区", true))));
		// CityArea's clone copies the city and each area the same way.
		CityArea cityCopy = city.clone();
		cityCopy.getAreas().get(0).setArea(false);
		cityCopy.getCity().setArea(true);
		assertTrue(city.getAreas().get(0).isArea());
		assertFalse(city.getCity().isArea());
		city.setAreas(null);
		// A null area list stays null in the copy instead of failing or becoming empty.
		assertEquals(null, city.clone().getAreas());
	}
}
