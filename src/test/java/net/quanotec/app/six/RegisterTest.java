/*
 * Walks the two-step registration flow and the province, city and area picker. start answers the
 * Category list and waits until both industries are cached; step two's industry spinner lists them
 * in order, so selection 1 sends 金融. Step one checks the phone's format, asks Verify for a code
 * and compares the typed code with Constants.CACHES.CODE before it swaps in
 * RegisterSecondFragment. Step two gathers the avatar, the city and the text fields and sends them
 * to Register. The city test chains three ChooseCityActivity levels and feeds each result back up
 * by hand.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.quanotec.app.six.activity.ChooseCityActivity;
import net.quanotec.app.six.activity.RegisterActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.fragment.RegisterSecondFragment;

public class RegisterTest extends AppTest {

	private RegisterActivity start() throws Exception {
		BACKEND.ok("List", "Category", "[{\"name\":\"广告\"},{\"name\":\"金融\"}]");
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		waitFor(() -> Constants.CACHES.CATEGORY_LIST.size() == 2);
		return register;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Fragment page(RegisterActivity register) {
		// Runs pending fragment transactions first, so the fragment found in fl_content is the
		// current step.
		register.getSupportFragmentManager().executePendingTransactions();
		return register.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	@Test
	public void stepOneChecksThePhoneByItsCode() throws Exception {
		// The Verify answer 246810 ends up in Constants.CACHES.CODE, which step one later compares
		// with the typed code.
		BACKEND.ok("Verify", null, "\"246810\"");
		RegisterActivity register = start();
		type(register, R.id.et_phone, "13900000009");
		register.findViewById(R.id.tv_get_code).performClick();
		waitFor(() -> "246810".equals(Constants.CACHES.CODE));
		assertEquals("13900000009", BACKEND.last("Verify").get("tel"));
		assertEquals(register.getString(R.string.code_is_send_to_your_tel), toast());

		type(register, R.id.et_code, "246810");
		register.findViewById(R.id.tv_next).performClick();
		assertTrue(page(register) instanceof RegisterSecondFragment);
		// The verified phone is cached in PHONE for step two to send.
		assertEquals("13900000009", Constants.CACHES.PHONE);
	}

	@Test
	public void stepOneRefusesABadPhoneOrAWrongCode() throws Exception {
		RegisterActivity register = start();
		// With an empty phone the code button only toasts.
		register.findViewById(R.id.tv_get_code).performClick();
		assertEquals(register.getString(R.string.please_input_mobile), toast());
		// A phone starting with 2 fails the format check, and no Verify request is sent.
		type(register, R.id.et_phone, "23900000009");
		register.findViewById(R.id.tv_get_code).performClick();
		assertEquals(register.getString(R.string.please_input_right_mobile), toast());
		assertNull(BACKEND.last("Verify"));

		type(register, R.id.et_phone, "13900000009");
		register.findViewById(R.id.tv_next).performClick();
		assertEquals(register.getString(R.string.please_input_code), toast());
		// CODE is set directly, so a different typed code is refused and the step stays on page
		// one.
		Constants.CACHES.CODE = "111111";
		type(register, R.id.et_code, "222222");
		register.findViewById(R.id.tv_next).performClick();
		assertEquals(register.getString(R.string.wrong_code), toast());
		assertFalse(page(register) instanceof RegisterSecondFragment);
	}

	@Test
	public void stepTwoSendsTheAvatarAndTheFields() throws Exception {
		// Storage must read as mounted for the cropped avatar to be written to IMAGE_PATH, which
		// the check on the file's length shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BACKEND.ok("Register", "User", "\"8\"");
		// PHONE is set by hand because next() skips step one. It is sent as tel.
		Constants.CACHES.PHONE = "13900000009";
		RegisterActivity register = start();
		register.next();
		assertTrue(page(register) instanceof RegisterSecondFragment);

		// avatar: gallery, then crop, then the cropped image is saved
		register.findViewById(R.id.iv_avatar).performClick();
		// The dialog's photo choice starts ACTION_PICK. The picked URI then leads to a crop
		// request, whose returned bitmap is saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
		Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(register).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(Constants.IMAGE_PATH).length() > 0);

		register.findViewById(R.id.tv_city).performClick();
		Intent city = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(ChooseCityActivity.class.getName(), city.getComponent().getClassName());
		// The three City extras are shown joined by dashes: province-city-area.
		shadowOf(register).receiveResult(city, Activity.RESULT_OK, new Intent()
				.putExtra("province", new City("110000", "北京市", false))
				.putExtra("city", new City("110100", "北京市", false))
				.putExtra("area", new City("110101", "东城区", true)));
		assertEquals("北京市-北京市-东城区", ((TextView) register.findViewById(R.id.tv_city)).getText().toString());

		type(register, R.id.et_password, "abcdef");
		type(register, R.id.et_name, "赵六");
		type(register, R.id.et_companey, "六合");
		type(register, R.id.et_position, "经理");
		((Spinner) register.findViewById(R.id.sp_industry)).setSelection(1);
		register.findViewById(R.id.btn_reg).performClick();
		Thread.sleep(1000); // the answer waits on the main thread while a collection runs
		System.gc();
		waitFor(register::isFinishing);
		Map<String, String> sent = BACKEND.last("Register");
		assertEquals("13900000009", sent.get("tel"));
		assertEquals("金融", sent.get("category"));
		assertEquals("110101", sent.get("areaCode"));
		// The telStatus field is sent as 0 when nothing in the test changes it.
		assertEquals("0", sent.get("telStatus"));
		assertTrue(sent.get("avatar").length() > 0);
		assertEquals(register.getString(R.string.register_success), toast());
	}

	@Test
	public void stepTwoNamesEachMissingField() throws Exception {
		RegisterActivity register = start();
		register.next();
		page(register);
		// A password of three letters is too short, but the name is given. One click must toast
		// each other problem separately, and the name toast must not appear.
		type(register, R.id.et_password, "abc");
		type(register, R.id.et_name, "赵六");
		register.findViewById(R.id.btn_reg).performClick();
		assertTrue(ShadowToast.showedToast(register.getString(R.string.password_not_less_six)));
		assertFalse(ShadowToast.showedToast(register.getString(R.string.please_input_name)));
		assertTrue(ShadowToast.showedToast(register.getString(R.string.please_input_company)));
		assertTrue(ShadowToast.showedToast(register.getString(R.string.please_input_avatar)));
		assertTrue(ShadowToast.showedToast(register.getString(R.string.please_input_city)));
		// With fields missing, nothing is sent and the screen stays open.
		assertNull(BACKEND.last("Register"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void chooseCityWalksProvinceCityAndArea() throws Exception {
		BACKEND.ok("ListRegion", "Province", "[{\"code\":\"110000\",\"name\":\"北京市\"}]");
		BACKEND.ok("ListRegion", "City", "[{\"code\":\"110100\",\"name\":\"北京市\"}]");
		BACKEND.ok("ListRegion", "Area", "[{\"code\":\"110101\",\"name\":\"东城区\",\"area\":true}]");
		ChooseCityActivity province = Robolectric.setupActivity(ChooseCityActivity.class);
		ChooseCityActivity city = pick(province);
		assertEquals("110000", BACKEND.last("ListRegion").get("province"));
		ChooseCityActivity area = pick(city);
		assertEquals("110100", BACKEND.last("ListRegion").get("city"));
		pick(area);
		// The area level opens no further level, so a pick there finishes it with its result.
		assertTrue(area.isFinishing());

		// Results are fed back from the bottom up: area's result to city, then city's to province.
		// The province's result then carries all three codes.
		shadowOf(city).receiveResult(shadowOf(city).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(area).getResultIntent());
		shadowOf(province).receiveResult(shadowOf(province).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(city).getResultIntent());
		Intent result = shadowOf(province).getResultIntent();
		assertEquals("110000", ((City) result.getSerializableExtra("province")).getCode());
		assertEquals("110100", ((City) result.getSerializableExtra("city")).getCode());
		assertEquals("东城区", ((City) result.getSerializableExtra("area")).getName());
		assertTrue(province.isFinishing());
	}

	/** Waits for the level's list, picks its first row and opens the next level, if any. */
	private static ChooseCityActivity pick(ChooseCityActivity level) throws Exception {
		ListView list = (ListView) level.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Peeking leaves the started intent queued, so the test can later pass it to
		// receiveResult.
		Intent intent = shadowOf(level).peekNextStartedActivityForResult() == null ? null
				: shadowOf(level).peekNextStartedActivityForResult().intent;
		// Returns null at the last level, where the pick starts nothing.
		return intent == null ? null
				: Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
	}
}
