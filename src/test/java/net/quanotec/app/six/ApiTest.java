/*
 * Checks the app's API layer against FakeApi: how Constants.URL.getAPI builds URLs, how API
 * decodes answers into the requested type or reports their code, and how image downloads write
 * files. Requests go through the request helper. It fills one of two slots from the callbacks and
 * waits on the main looper until one is set. The download test starts from the save menu, then
 * calls the download methods directly.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.reflect.TypeToken;

import net.quanotec.app.six.activity.LoginActivity;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.dialog.SaveImgDialog;
import net.quanotec.app.six.entity.User;
import net.quanotec.utils.exception.HttpException;

public class ApiTest extends AppTest {

	@Test
	public void theUrlNamesCommandOrderPageAndParams() {
		// Equals the six.server value that FakeApi.start sets.
		String server = BACKEND.base + "/app/api";
		assertEquals(server, Constants.URL.SERVER);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("tel", 138);
		params.put("key", null);
		// Parameter order is command, o, page, pageSize 12, then params in insertion order, hence
		// the LinkedHashMap. A null value is written as an empty "key=".
		assertEquals(server + "?command=List&o=User&page=2&pageSize=12&tel=138&key=",
				Constants.URL.getAPI("List", "User", 2, params));
		// With o null and page 0, both are left out, while pageSize is still sent.
		assertEquals(server + "?command=Verify&pageSize=12", Constants.URL.getAPI("Verify", null, 0, null));
	}

	/** Requests the command; returns {what success got, what failure got}. */
	private static Object[] request(String command, String o, Type type) throws Exception {
		// Slot 0 gets the decoded value and slot 1 the failure message. waitFor returns once
		// either is non-null, so a success delivering null would wait until the timeout.
		final Object[] got = new Object[2];
		new API<Object>(RuntimeEnvironment.getApplication()) {
			@Override
			public void success(Object o) {
				got[0] = o;
			}

			@Override
			public void failure(HttpException e, String msg) {
				got[1] = msg;
			}
		}.request(command, o, 0, null, type);
		// waitFor keeps running the main looper, which is where the callbacks are delivered.
		waitFor(() -> got[0] != null || got[1] != null);
		return got;
	}

	@Test
	public void answersAreDecodedOrFailWithTheirCode() throws Exception {
		BACKEND.ok("Detail", "User", ME);
		assertEquals("张伟", ((User) request("Detail", "User", User.class)[0]).getName());
		BACKEND.ok("ChangeRegion", null, "{\"type\":2}");
		// With String.class the content comes back as its raw JSON text, not parsed.
		assertEquals("{\"type\":2}", request("ChangeRegion", null, String.class)[0]);

		BACKEND.code("Login", "User", 1007);
		Object[] refused = request("Login", "User", User.class);
		assertNull(refused[0]);
		// The failure message is the server's code as text, and a toast is shown for that code
		// too.
		assertEquals("1007", refused[1]);
		assertEquals("用户名或密码错误！", toast());

		API<List<User>> users = new API<List<User>>(RuntimeEnvironment.getApplication()) {
			@Override
			public void success(List<User> o) {
			}

			@Override
			public void failure(HttpException e, String msg) {
			}
		};
		// getType recovers the full List<User> from the anonymous subclass's type argument, not
		// just List.
		assertEquals(new TypeToken<List<User>>() {
		}.getType(), users.getType());

		BACKEND.answer("List", "Category", "{\"result\":");
		// The body is cut off, so decoding fails. Slot 0 stays null and the network-error string
		// is toasted.
		assertNull(request("List", "Category", String.class)[0]);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_exception), toast());
	}

	@Test
	public void theSaveMenuDownloadsAndSavesTheImage() throws Exception {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		File dir = new File(activity.getCacheDir(), "saved");
		String url = BACKEND.base + "/img/a.png";
		final Object[] saved = new Object[1];
		SaveImgDialog menu = new SaveImgDialog(activity);
		menu.setOnItemClickListener(new SaveImgDialog.OnItemClickListener() {
			@Override
			public void onItemClick(View parent, int which) {
				// Clicking btn_clear_recode must report the first item.
				assertEquals(SaveImgDialog.WHICH_FIRST, which);
				API.downLoadImage(activity, url, dir.getPath(), "a.png", (Message msg) -> {
					// what 0 means saved, with the path in obj. Any other what is recorded as
					// "failed".
					saved[0] = msg.what == 0 ? msg.obj : "failed";
					return true;
				});
			}
		});
		menu.show(new View(activity));
		menu.findViewById(R.id.btn_clear_recode).performClick();
		// The menu closes on the click, before the download finishes.
		assertFalse(menu.isShowing());
		waitFor(() -> saved[0] != null);
		File file = new File(dir, "a.png");
		assertEquals(file.getPath(), saved[0]);
		assertTrue(file.length() > 0);
		assertEquals(activity.getString(R.string.file_save_success, file.getPath()), toast());

		// downLoadPicture takes no callback, so the test polls for the file instead.
		API.downLoadPicture(activity, url, dir.getPath(), "b.png");
		waitFor(() -> new File(dir, "b.png").length() > 0);

		saved[0] = null;
		// The target directory is the path of an existing file, so saving fails: what is 1 and obj
		// null, giving "1:null".
		API.downLoadImage(activity, url, file.getPath(), "c.png", (Message msg) -> {
			saved[0] = msg.what + ":" + msg.obj;
			return true;
		});
		waitFor(() -> saved[0] != null);
		assertEquals("1:null", saved[0]);
		assertEquals(activity.getString(R.string.file_save_failur), toast());
	}
}
