/*
 * Each test gets a FakeApi held in a static field. Before every test it resets that server and the
 * app's static caches, and after every test it destroys the image loader, so no state carries
 * over. Helpers log in from fixed JSON, pump the main looper until a condition holds, follow a
 * started activity and read the latest toast.
 */
package net.quanotec.app.six;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.JsonDecoder;

/**
 * Base of the tests: the app runs under Robolectric against FakeApi, with the caches emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server and port serve every subclass; reset clears only its answers and
	 * records.
	 */
	protected static final FakeApi BACKEND = FakeApi.start();

	/**
	 * User JSON used both as the logged-in user and as the content of Detail answers; its id is 1.
	 */
	protected static final String ME = "{\"id\":1,\"username\":\"u1\",\"name\":\"张伟\",\"tel\":\"13800000001\","
			+ "\"telStatus\":0,\"jobs\":\"星河 总经理\",\"summary\":\"<p>hi</p>\",\"area\":\"东城区\","
			+ "\"areaCode\":\"110101\",\"provinceCode\":\"110000\",\"cityCode\":\"110100\"}";

	@Before
	public void emptyCaches() {
		BACKEND.reset();
		Constants.CACHES.USER = null;
		Constants.CACHES.city = null;
		Constants.CACHES.CATEGORY_LIST.clear();
		Constants.CACHES.MY_ACTIVE_MAP.clear();
		Constants.CACHES.MY_USER_MAP.clear();
		Constants.CACHES.GROUP_USERS.clear();
		Constants.IMAGE_PATH = null;
	}

	@After
	public void stopImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Fills the user cache directly, with no login request.
	 */
	protected static void logIn() {
		Constants.CACHES.USER = JsonDecoder.jsonToObject(ME, User.class);
	}

	/** Runs the main looper until the condition holds, while the app's requests go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-thread tasks first, so results posted from worker threads arrive
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// Gives up ten seconds after the call; fail throws, which ends the loop.
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Starts the activity that the given one asked for. */
	protected static Activity next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Rebuilds the started activity from the intent's component class name and sets it up with
		// that intent.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
