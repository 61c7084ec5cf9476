/*
 * Each screen is first pumped through 40 idle rounds of about 50 ms. Then its shown texts are
 * printed depth-first and the view is drawn into a bitmap saved as the next numbered PNG. The
 * login path clicks the latest dialog's tv_ok to reach the next activity and fills the phone and
 * password fields. It then idles until login starts another activity or 100 rounds pass.
 */
package net.quanotec.app.six;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.quanotec.app.six.activity.MainActivity;

/**
 * Starts the app under Robolectric, its host here (not a test: run it with -Dtest=Launch). It
 * launches MainActivity, prints the texts on screen and saves target/launch-1.png. With -Dsix.tel and
 * -Dsix.password it then logs in through the login prompt and shows the main screen (launch-2.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * Counts screenshots; it is incremented before use, so the first file is launch-1.png.
	 */
	private static int shots;

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity);
		String tel = System.getProperty("six.tel");
		// Without a tel, or when no dialog appeared, only the first screen is shown.
		if (tel != null && ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			activity = next(activity);
			((EditText) activity.findViewById(R.id.et_phone)).setText(tel);
			((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("six.password"));
			activity.findViewById(R.id.btn_login).performClick();
			// Up to 100 rounds of 50 ms: about five seconds for the login answer to start the next
			// activity.
			for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
				idle();
			}
			activity = next(activity);
			show(activity);
		}
	}

	private static Activity next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void idle() throws InterruptedException {
		// Sleeps first so worker threads can post their results before the main looper runs them.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity) throws Exception {
		for (int i = 0; i < 40; i++) {
			idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			// A showing dialog replaces the activity as the root, so only the dialog is captured.
			root = dialog.getWindow().getDecorView();
			print(root);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; FileOutputStream throws if target does not exist.
		File file = new File("target", "launch-" + (++shots) + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
