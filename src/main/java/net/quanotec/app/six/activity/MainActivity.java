/*
 * Main screen with five pages switched by a bottom tab row. Once checkLogin passes, setContentView
 * runs the hooks: the tabs are collected, then the first page is shown. That happens at once when
 * Constants.CACHES.CATEGORY_LIST already holds entries, or after loadCategories finishes, whether
 * it succeeds or fails. A tapped tab's array position picks the fragment in mFragments, and
 * showTab hides the current page and shows or adds the chosen one.
 */
package net.quanotec.app.six.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.fragment.ActiveFragment;
import net.quanotec.app.six.fragment.ContactsFragment;
import net.quanotec.app.six.fragment.ProcessFragment;
import net.quanotec.app.six.fragment.ProjectFragment;
import net.quanotec.app.six.fragment.StandpointFragment;

/**
 * 主界面<br>
 * Projects, activities, contacts, coupons and opinions under a bottom tab bar. The pages are built
 * once the categories have been asked for, since the industry popups copy them.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * The order must match mTabs in initView, since a tab's position picks the fragment.
	 */
	private final Fragment[] mFragments = { new ProjectFragment(), new ActiveFragment(),
			new ContactsFragment(), new ProcessFragment(), new StandpointFragment() };
	private TextView[] mTabs;
	/**
	 * The page now shown; null until the first showTab.
	 */
	private Fragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.CACHES.checkLogin(this)) {
			setContentView(R.layout.activity_main);
		}
	}

	@Override
	public void initView() {
		mTabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_project),
				(TextView) findViewById(R.id.tv_tab_active),
				(TextView) findViewById(R.id.tv_tab_contacts),
				(TextView) findViewById(R.id.tv_tab_process),
				(TextView) findViewById(R.id.tv_tab_point) };
	}

	@Override
	public void initDatas() {
		Runnable showFirst = new Runnable() {
			@Override
			public void run() {
				// The category load can finish after the user has left; no page is shown on a
				// finishing activity.
				if (!isFinishing()) {
					showTab(0);
				}
			}
		};
		if (Constants.CACHES.CATEGORY_LIST.isEmpty()) {
			loadCategories(showFirst);
		} else {
			showFirst.run();
		}
	}

	@Override
	public void initListener() {
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			// Views are compared by identity, so only the five tab views match.
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * Hides the page shown and shows the chosen one, adding it the first time.
	 */
	private void showTab(int index) {
		Fragment fragment = mFragments[index];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Tapping the tab already shown skips the hide, so the same page is not hidden and shown
		// in one transaction.
		if (mCurrent != null && mCurrent != fragment) {
			transaction.hide(mCurrent);
		}
		// Each fragment is added once and afterwards only shown or hidden, so its views and state
		// survive tab switches.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fl_content, fragment);
		}
		transaction.commit();
		mCurrent = fragment;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
	}
}
