/*
 * Drives the main screen's five tabbed lists, the city picker and the address chooser through
 * Robolectric. Each test checks what a list sends to the backend's List call and what its rows do
 * when tapped. A test first registers JSON answers with BACKEND, then starts a logged-in
 * MainActivity on one tab through main, and waits in list until the pull list's adapter holds the
 * expected rows. The helpers row, footer and lastList read back the adapter and the recorded
 * requests. An RTPullListView adapter has a header at position 0 and a footer at its end, so row
 * shifts indices by one and list adds two to the count.
 */
package net.quanotec.app.six;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.quanotec.app.six.activity.ChooseAddressActivity;
import net.quanotec.app.six.activity.MainActivity;
import net.quanotec.app.six.activity.PointDetailActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.Opinion;
import net.quanotec.app.six.fragment.ContactsFragment;
import net.quanotec.app.six.fragment.ProjectFragment;
import net.quanotec.app.six.view.RTPullListView;

public class ListsTest extends AppTest {

	/**
	 * Tab views in the order that main takes its index. Index 0 holds the project list, 1 the
	 * activity list, 2 contacts, 3 the list the coupon test reads (lv_process) and 4 the opinion
	 * list (lv_standpoint).
	 */
	private static final int[] TABS = { R.id.tv_tab_project, R.id.tv_tab_active, R.id.tv_tab_contacts,
			R.id.tv_tab_process, R.id.tv_tab_point };

	/**
	 * Field template for one project row, in which rows replaces each # with the row id. Id 1
	 * gives name 项目1, text 简介1 and contact 010-1, which projectsListByAreaCallAndOpen checks in
	 * the row, the dial intent and the detail screen.
	 */
	private static final String PROJECT = "\"name\":\"项目#\",\"text\":\"简介#\",\"contact\":\"010-#\"";

	/** JSON rows with ids from..from+count-1; # in the fields becomes the id. */
	private static String rows(int from, int count, String fields) {
		// Example: rows(1, 2, "\"n\":\"#\"") builds [{"id":1,"n":"1"},{"id":2,"n":"2"}]. A count
		// of 0 or less skips the loop and gives [].
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + count; i++) {
			// Only rows after the first are preceded by a comma, so the array stays valid JSON.
			sb.append(i > from ? "," : "").append("{\"id\":").append(i).append(',')
					.append(fields.replace("#", String.valueOf(i))).append('}');
		}
		return sb.append(']').toString();
	}

	/** The main screen of a logged-in user, on the given tab. */
	private static MainActivity main(int tab) throws Exception {
		logIn();
		// The Category answer holds 17 industries, 行业0 to 行业16, which is the count the industry
		// popup test expects once the grid is expanded.
		BACKEND.ok("List", "Category", rows(0, 17, "\"name\":\"行业#\""));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The tab click needs an attached fragment, so this waits until the fragment manager holds
		// at least one.
		waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
		main.findViewById(TABS[tab]).performClick();
		// Runs the tab switch's fragment transaction at once, so the returned screen already shows
		// the chosen page.
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/**
	 * Returns the first attached fragment that is an instance of cls, or null if none is attached.
	 */
	private static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return cls.cast(fragment);
			}
		}
		return null;
	}

	/** The list, once it shows the rows (plus its header and footer). */
	private static RTPullListView list(Activity activity, int id, int rows) throws Exception {
		RTPullListView list = (RTPullListView) activity.findViewById(id);
		// The rows + 2 counts the header and the footer. For example, 12 project rows make the
		// adapter report 14, which aFailedPageTwoKeepsTheRowsAndIsAskedForAgain also asserts
		// directly.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return list;
	}

	private static View row(ListView list, int index) {
		// Adapter position 0 is the header, so row index 0 is adapter position 1.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static TextView footer(ListView list) {
		// The footer is the last adapter position. Its first child is the TextView whose
		// visibility and click drive the paging.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list))
				.getChildAt(0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Map<String, String> lastList(String o) {
		List<Map<String, String>> requests = BACKEND.requests("List");
		// Scans from newest to oldest, so it returns the most recent List request whose o entry
		// matches. It returns null if there is none.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (o.equals(requests.get(i).get("o"))) {
				return requests.get(i);
			}
		}
		return null;
	}

	private static Intent started(Activity activity) {
		// Robolectric removes the intent it returns, so each call sees the next activity started
		// after the last one read.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void projectsListByAreaCallAndOpen() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 12, PROJECT));
		MainActivity main = main(0);
		RTPullListView list = list(main, R.id.lv_product, 12);
		Map<String, String> sent = lastList("Project");
		// The first load asks for page 1 of the user's area (110101) with an empty industry
		// filter.
		assertEquals("110101", sent.get("areaCode"));
		assertEquals("1", sent.get("page"));
		assertEquals("", sent.get("category"));

		View row = row(list, 0);
		assertEquals("项目1", text(row, R.id.tv_active_name));
		// The call icon starts ACTION_DIAL with the row's contact, so the number is only prefilled
		// and no call is placed.
		row.findViewById(R.id.iv_call).performClick();
		Intent dial = started(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-1", dial.getDataString());
		// Tapping the row itself opens a detail screen that shows the row's text field.
		row.performClick();
		assertEquals("简介1", text(next(main), R.id.tv_intro));
	}

	/** Pulls the list down from its top, as a finger would, to refresh it. */
	private static void pull(ListView list) {
		// All three events share the down time. The finger goes down at y 10, moves 590 pixels to
		// y 600 at 50 ms and lifts there at 100 ms.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void pullListKeepsTheTabsIndustryShowsTheFooterAfterAFullPageAndRefreshesOnPull() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 12, PROJECT));
		MainActivity main = main(0);
		RTPullListView list = list(main, R.id.lv_product, 12);
		// The second answer uses ids 21 to 32, so the reload after the industry click shows up as
		// 项目21 in the first row.
		BACKEND.ok("List", "Project", rows(21, 12, PROJECT));
		page(main, ProjectFragment.class).getView().findViewById(R.id.tv_ad).performClick();
		waitFor(() -> "项目21".equals(text(row(list, 0), R.id.tv_active_name)));
		// The tv_ad click sets the industry, and the reload sends its label as category.
		assertEquals(main.getString(R.string.ad), lastList("Project").get("category"));
		// A full page of 12 rows keeps the footer visible, which offers the next page.
		assertEquals(View.VISIBLE, footer(list).getVisibility());

		// Five rows are fewer than a full page. Page 2 appends them (12 + 5 = 17), keeps the
		// industry and hides the footer.
		BACKEND.ok("List", "Project", rows(33, 5, PROJECT));
		footer(list).performClick();
		list(main, R.id.lv_product, 17);
		assertEquals("2", lastList("Project").get("page"));
		assertEquals(main.getString(R.string.ad), lastList("Project").get("category"));
		assertEquals(View.GONE, footer(list).getVisibility());

		// A pull restarts at page 1 and replaces the rows, so the list holds 3 rather than 20. The
		// chosen industry is still sent.
		BACKEND.ok("List", "Project", rows(1, 3, PROJECT));
		pull(list);
		list(main, R.id.lv_product, 3);
		assertEquals("1", lastList("Project").get("page"));
		assertEquals(main.getString(R.string.ad), lastList("Project").get("category"));
	}

	@Test
	public void aFailedPageTwoKeepsTheRowsAndIsAskedForAgain() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 12, PROJECT));
		MainActivity main = main(0);
		RTPullListView list = list(main, R.id.lv_product, 12);
		// Page 2 is answered with code 1004 instead of rows.
		BACKEND.code("List", "Project", 1004);
		footer(list).performClick();
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals("没有数据！", toast());
		// After the failure the no-data toast shows, the footer hides and the 12 rows stay, making
		// 14 positions with the header and footer.
		assertEquals(14, list.getAdapter().getCount());

		// Counting requests before the second click proves that the retry sends exactly one more.
		// It still asks for page 2, so the failed page was not counted as loaded.
		int asked = BACKEND.requests("List").size();
		footer(list).performClick();
		waitFor(() -> BACKEND.requests("List").size() == asked + 1);
		assertEquals("2", lastList("Project").get("page"));
	}

	@Test
	public void industryPopupFiltersByTheChosenIndustries() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 2, PROJECT));
		MainActivity main = main(0);
		list(main, R.id.lv_product, 2);
		main.findViewById(R.id.tv_more).performClick();
		waitFor(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		GridView grid = (GridView) content.findViewById(R.id.gv_industry);
		// The grid shows 15 of the 17 industries until the more link expands it to all of them.
		assertEquals(15, grid.getAdapter().getCount());
		content.findViewById(R.id.tv_more_industry).performClick();
		assertEquals(17, grid.getAdapter().getCount());

		// Picks the first and the last industry. The OK click sends them joined by a comma in list
		// order and closes the popup.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(16, null, grid).performClick();
		content.findViewById(R.id.iv_ok).performClick();
		waitFor(() -> "行业0,行业16".equals(lastList("Project").get("category")));
		assertFalse(popup.isShowing());
	}

	@Test
	public void activitiesApplyOnceAndShowAsApplied() throws Exception {
		BACKEND.ok("List", "Active", rows(1, 2, "\"title\":\"活动#\",\"time\":\"2026-12-20 09:30:00\","
				+ "\"address\":\"地址#\",\"price\":\"1390000000#\""));
		BACKEND.ok("AddUserActive", "UserActive", "\"ok\"");
		MainActivity main = main(1);
		RTPullListView list = list(main, R.id.lv_active, 2);
		Map<String, String> sent = lastList("Active");
		// Activity requests carry the user's province, city and area codes.
		assertEquals("110000", sent.get("provinceCode"));
		assertEquals("110100", sent.get("cityCode"));
		assertEquals("110101", sent.get("areaCode"));
		// The time 2026-12-20 09:30:00 shows as the date 2026.12.20 inside the active_date string.
		assertEquals(main.getString(R.string.active_date, "2026.12.20"), text(row(list, 0), R.id.tv_date));

		row(list, 0).findViewById(R.id.tv_apply).performClick();
		// The apply result is recorded in MY_ACTIVE_MAP under activity id 1. Waiting on it ensures
		// the answer was handled before the row is redrawn.
		waitFor(() -> Constants.CACHES.MY_ACTIVE_MAP.get(1) != null);
		assertEquals("1", BACKEND.last("AddUserActive").get("activeId"));
		assertEquals(main.getString(R.string.apply_success), toast());
		// A freshly drawn row 0 reads as applied and is disabled, while row 1 stays enabled, so
		// the mark is kept per activity.
		TextView applied = (TextView) row(list, 0).findViewById(R.id.tv_apply);
		assertEquals(main.getString(R.string.applyed), applied.getText().toString());
		assertFalse(applied.isEnabled());
		assertTrue(row(list, 1).findViewById(R.id.tv_apply).isEnabled());
	}

	@Test
	public void contactsSearchIndustryCallAndChat() throws Exception {
		// The second row is ME, the same user record the login tests use. It is the row the chat
		// refusal at the end is checked on.
		BACKEND.ok("List", "User", "[{\"id\":2,\"username\":\"u2\",\"name\":\"王强\",\"tel\":\"13800000002\","
				+ "\"telStatus\":1}," + ME + "]");
		MainActivity main = main(2);
		RTPullListView list = list(main, R.id.lv_contacts, 2);
		View contacts = page(main, ContactsFragment.class).getView();
		((EditText) contacts.findViewById(R.id.et_search)).setText("王");
		contacts.findViewById(R.id.iv_search).performClick();
		waitFor(() -> "王".equals(lastList("User").get("key")));
		contacts.findViewById(R.id.tv_financial).performClick();
		waitFor(() -> main.getString(R.string.financial).equals(lastList("User").get("category")));
		// Choosing an industry clears the search key that was sent before.
		assertEquals("", lastList("User").get("key"));
		// A pull afterwards sends exactly one request, and that request still carries the chosen
		// industry.
		int asked = BACKEND.requests("List").size();
		pull(list);
		waitFor(() -> BACKEND.requests("List").size() == asked + 1);
		assertEquals(main.getString(R.string.financial), lastList("User").get("category"));

		View other = row(list, 0);
		other.findViewById(R.id.iv_call).performClick();
		// With telStatus 1, the dial intent carries 00000000000 rather than the row's tel value.
		assertEquals("tel:00000000000", started(main).getDataString());
		other.findViewById(R.id.iv_chat).performClick();
		Intent chat = started(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat opens ChatActivity with the contact's username as userId.
		assertEquals("u2", chat.getStringExtra("userId"));
		// Row 1 is the user's own record, so chat is refused with a toast instead.
		row(list, 1).findViewById(R.id.iv_chat).performClick();
		assertEquals(main.getString(R.string.connt_chat_self), toast());
	}

	@Test
	public void couponsCallAndOpen() throws Exception {
		// The coupon's get-ticket button dials the memo2 field.
		BACKEND.ok("List", "Coupon", rows(1, 1, "\"title\":\"券#\",\"content\":\"八折\",\"memo2\":\"010-9\""));
		MainActivity main = main(3);
		RTPullListView list = list(main, R.id.lv_process, 1);
		assertEquals("110101", lastList("Coupon").get("areaCode"));
		row(list, 0).findViewById(R.id.tv_get_ticket).performClick();
		assertEquals("tel:010-9", started(main).getDataString());
		row(list, 0).performClick();
		assertEquals("券1", text(next(main), R.id.tv_process_name));
	}

	@Test
	public void opinionsOpenTheTappedOpinion() throws Exception {
		BACKEND.ok("List", "Opinion", rows(1, 2, "\"title\":\"观点#\",\"source\":\"来源\",\"content\":\"<p>#</p>\""));
		MainActivity main = main(4);
		RTPullListView list = list(main, R.id.lv_standpoint, 2);
		assertEquals("观点2", text(row(list, 1), R.id.tv_point_title));
		// Position 2 is row index 1 after the header. The opinion with id 2 is passed to
		// PointDetailActivity, serialized under Opinion's simple class name.
		list.performItemClick(null, 2, 0);
		Intent detail = started(main);
		assertEquals(PointDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((Opinion) detail.getSerializableExtra(Opinion.class.getSimpleName())).getId());
	}

	@Test
	public void aPickedCityRelabelsTheTitleAndReloads() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 1, PROJECT));
		MainActivity main = main(0);
		list(main, R.id.lv_product, 1);
		TextView title = (TextView) page(main, ProjectFragment.class).getView().findViewById(R.id.tv_left);
		// The title starts with the name of the user's area.
		assertEquals("东城区", title.getText().toString());
		title.performClick();
		// The title opens ChooseAddressActivity for a result rather than a plain start.
		Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChooseAddressActivity.class.getName(), choose.getComponent().getClassName());

		// The returned city's code 330100 is sent as cityCode on the reload, and its name replaces
		// the title.
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("city", new City("330100", "杭州市", false)));
		waitFor(() -> "330100".equals(lastList("Project").get("cityCode")));
		assertEquals("杭州市", title.getText().toString());
	}

	@Test
	public void chooseAddressFiltersByPrefixAndReturnsTheCity() throws Exception {
		logIn();
		// The region answer has two provinces of two cities each, which the filter cases below
		// narrow down.
		BACKEND.ok("ChangeRegion", null, "{\"type\":1,\"provinceAndCityList\":["
				+ "{\"province\":{\"code\":\"110000\",\"name\":\"北京市\"},\"citys\":[{\"code\":\"110100\",\"name\":\"北京市\"},"
				+ "{\"code\":\"110200\",\"name\":\"北京郊区\"}]},"
				+ "{\"province\":{\"code\":\"330000\",\"name\":\"浙江省\"},\"citys\":[{\"code\":\"330100\",\"name\":\"杭州市\"},"
				+ "{\"code\":\"330200\",\"name\":\"宁波市\"}]}]}");
		ChooseAddressActivity choose = Robolectric.setupActivity(ChooseAddressActivity.class);
		ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		waitFor(() -> adapter.getGroupCount() == 2);
		// The region request carries the logged-in user's id.
		assertEquals("1", BACKEND.last("ChangeRegion").get("userId"));

		((EditText) choose.findViewById(R.id.query)).setText("北京郊");
		waitFor(() -> adapter.getGroupCount() == 1);
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals("北京郊区", ((City) adapter.getChild(0, 0)).getName());
		// The clear button restores both provinces and their full city lists.
		choose.findViewById(R.id.search_clear).performClick();
		waitFor(() -> adapter.getGroupCount() == 2);
		assertEquals(2, adapter.getChildrenCount(0));

		BACKEND.ok("ChangeRegion", null, "{\"type\":1,\"provinceAndCityList\":[{\"province\":{\"code\":\"330000\","
				+ "\"name\":\"浙江省\"},\"citys\":[{\"code\":\"330100\",\"name\":\"杭州市\"},{\"code\":\"330300\",\"name\":\"温州市\"}]}]}");
		// A refresh replaces the data with the single province in the new answer.
		choose.onRefresh();
		waitFor(() -> adapter.getGroupCount() == 1);
		((EditText) choose.findViewById(R.id.query)).setText("温");
		waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 1);
		assertEquals("温州市", ((City) adapter.getChild(0, 0)).getName());
		choose.findViewById(R.id.search_clear).performClick();
		waitFor(() -> adapter.getChildrenCount(0) == 2);
		assertEquals(1, adapter.getGroupCount());

		// Picking group 0, child 0 returns 杭州市 with isArea false and finishes the chooser.
		choose.onChildClick(list, null, 0, 0, 0);
		City city = (City) shadowOf(choose).getResultIntent().getSerializableExtra("city");
		assertEquals("330100", city.getCode());
		assertFalse(city.isArea());
		assertTrue(choose.isFinishing());
	}

	@Test
	public void pagesShownBeforeTheirViewsExistWaitForThem() {
		new ContactsFragment().setUserVisibleHint(true);
		new ProjectFragment().setUserVisibleHint(true);
	}

	@Test
	public void theTitleAvatarOpensTheAccountInfo() throws Exception {
		BACKEND.ok("List", "Project", rows(1, 1, PROJECT));
		MainActivity main = main(0);
		// The avatar on the right of the title opens the account screen, which shows the user's
		// name and phone.
		page(main, ProjectFragment.class).getView().findViewById(R.id.iv_right).performClick();
		Activity account = next(main);
		assertEquals("张伟", text(account, R.id.tv_name));
		assertEquals("13800000001", text(account, R.id.tv_tel));
	}

	/**
	 * Activity overload of text, used where the TextView sits directly on a screen rather than in
	 * a row.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
