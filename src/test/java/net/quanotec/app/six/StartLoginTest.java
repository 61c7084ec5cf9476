/*
 * Checks the login gate around MainActivity and the login screen. Without a saved user, the main
 * screen shows a not-logged-in dialog; its OK closes the dialog, finishes the screen and opens
 * LoginActivity. With a User stored in SharedPreUtil, the main screen skips the dialog, caches the
 * user and goes on to load categories and then projects. Login checks the phone's format and sends
 * tel and password. It stores the returned user in Constants.CACHES.USER and in SharedPreUtil,
 * then opens MainActivity and finishes.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.quanotec.app.six.activity.LoginActivity;
import net.quanotec.app.six.activity.MainActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.JsonDecoder;
import net.quanotec.app.six.utils.SharedPreUtil;

public class StartLoginTest extends AppTest {

	@Test
	public void startWithoutUserAsksToLogIn() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.not_login),
				((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedUserPassesTheLoginCheck() throws Exception {
		// The saved user is keyed by User's simple class name, the key the main screen's check
		// reads.
		SharedPreUtil.getInstance().put(User.class.getSimpleName(), JsonDecoder.jsonToObject(ME, User.class));
		BACKEND.ok("List", "Category", "[{\"name\":\"广告\"}]");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("张伟", Constants.CACHES.USER.getName());
		// A Project request proves that startup went on past the category load.
		waitFor(() -> BACKEND.last("List") != null && "Project".equals(BACKEND.last("List").get("o")));
		assertEquals("广告", Constants.CACHES.CATEGORY_LIST.get(0).getName());
		assertFalse(main.isFinishing());
	}

	@Test
	public void logInSavesTheUserAndOpensTheMainScreen() throws Exception {
		BACKEND.ok("Login", "User", ME);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.et_phone);
		// Ten digits fail the format check, so the first click only toasts.
		phone.setText("1380000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_input_right_mobile), toast());

		phone.setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		// After a valid login the screen finishes, and the request and the saved user can be
		// checked.
		waitFor(login::isFinishing);
		assertEquals("13800000001", BACKEND.last("Login").get("tel"));
		assertEquals("123456", BACKEND.last("Login").get("password"));
		assertEquals(1, Constants.CACHES.USER.getId());
		assertEquals("张伟", ((User) SharedPreUtil.getInstance().get(User.class.getSimpleName())).getName());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
