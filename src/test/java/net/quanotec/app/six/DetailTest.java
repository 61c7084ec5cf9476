/*
 * Drives the two detail screens under Robolectric: a contact's detail, opened from User JSON or by
 * id, and an opinion's detail with inline images. Tests log in first, set FakeApi's answer and
 * start the activity. They then click views and check the parameters FakeApi recorded, the intents
 * started and the toasts shown.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.quanotec.app.six.activity.ContactsDetailActivity;
import net.quanotec.app.six.activity.PointDetailActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Opinion;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.JsonDecoder;

public class DetailTest extends AppTest {

	private static ContactsDetailActivity contact(Intent intent) {
		// setClass points the given intent at ContactsDetailActivity, so callers pass only extras.
		return Robolectric.buildActivity(ContactsDetailActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class)).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void contactDetailFollowsCallsAndOpensTheChat() throws Exception {
		logIn();
		BACKEND.ok("AddFollow", "Follow", "\"ok\"");
		// The extra is keyed by User's simple class name and holds the user as JSON text.
		ContactsDetailActivity detail = contact(new Intent().putExtra(User.class.getSimpleName(),
				"{\"id\":2,\"username\":\"u2\",\"name\":\"王强\",\"jobs\":\"经理\",\"summary\":\"<p>简介</p>\","
						+ "\"telStatus\":0,\"tel\":\"13800000002\"}"));
		assertEquals("王强", text(detail, R.id.tv_name));
		TextView follow = (TextView) detail.findViewById(R.id.tv_attention);
		follow.performClick();
		// Following is done once the followed user's id 2 appears in MY_USER_MAP.
		waitFor(() -> Constants.CACHES.MY_USER_MAP.get(2) != null);
		// userId is the logged-in user from ME, id 1; followId is the contact shown.
		assertEquals("1", BACKEND.last("AddFollow").get("userId"));
		assertEquals("2", BACKEND.last("AddFollow").get("followId"));
		assertEquals(detail.getString(R.string.attentioned), follow.getText().toString());
		// After following, the button shows the followed text and is disabled.
		assertFalse(follow.isEnabled());

		detail.findViewById(R.id.iv_call).performClick();
		// The call button starts an intent with a tel: URI of the contact's number.
		assertEquals("tel:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.tv_detail_name).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u2", chat.getStringExtra("userId"));
	}

	@Test
	public void ownDetailIsLoadedByIdWithoutFollowOrChat() throws Exception {
		logIn();
		BACKEND.ok("Detail", "User", ME);
		// Only an id is passed, so the screen fetches the user with a Detail request. Id 1 is the
		// logged-in user.
		ContactsDetailActivity detail = contact(new Intent().putExtra("userId", 1));
		waitFor(() -> "张伟".equals(text(detail, R.id.tv_name)));
		assertEquals("1", BACKEND.last("Detail").get("id"));
		// On one's own detail the follow button is gone, and the chat click shows a toast instead
		// of starting ChatActivity.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_attention).getVisibility());
		detail.findViewById(R.id.tv_detail_name).performClick();
		assertEquals(detail.getString(R.string.connt_chat_self), toast());
	}

	@Test
	public void opinionImagesLoadIntoItsText() throws Exception {
		logIn();
		Opinion opinion = JsonDecoder.jsonToObject("{\"id\":1,\"title\":\"观点\",\"source\":\"来源\","
				+ "\"time\":\"2026-12-01 08:05:00\",\"content\":\"<p>前言<img src=\\\"" + BACKEND.base
				+ "/img/a.png\\\" style=\\\"width:50px\\\" height=\\\"30\\\"></p>\"}", Opinion.class);
		PointDetailActivity point = Robolectric.buildActivity(PointDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PointDetailActivity.class)
						.putExtra(Opinion.class.getSimpleName(), opinion)).setup().get();
		// The date shows as month-day, two spaces, then hour:minute.
		assertEquals("12-01  08:05", text(point, R.id.tv_date));
		TextView content = (TextView) point.findViewById(R.id.tv_detail);
		// Width 8 is that of FakeApi's PNG, so the image has loaded; the 50px in the style does
		// not set the drawable's size.
		waitFor(() -> image(content).getDrawable().getIntrinsicWidth() == 8);

		String page = shadowOf((WebView) point.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data;
		// The web view's page has the img style replaced by width:100% and its height attribute
		// dropped.
		assertTrue(page.contains("style=\"width:100%\""));
		assertFalse(page.contains("height="));
	}

	private static ImageSpan image(TextView view) {
		// Returns the first ImageSpan over the whole text.
		return ((Spanned) view.getText()).getSpans(0, view.getText().length(), ImageSpan.class)[0];
	}
}
