/*
 * Shows a paged list of users, fetched through API.post with the "List" action and filtered by
 * category, search key and the current city. Tab clicks, the industry popup, the search button,
 * pull-to-refresh, load-more and becoming visible all edit the shared mCategory, mKey and mPage
 * fields, then call loadUser. Any change of filter resets mPage to 1, so the next successful
 * response replaces the list instead of appending to it.
 */
package net.quanotec.app.six.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.BaseActivity;
import net.quanotec.app.six.adapter.ListContactsAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.view.BasePopup;
import net.quanotec.app.six.view.ChooseIndustryPopup;
import net.quanotec.app.six.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 您的人脉<br>
 * Lists contacts filtered by category, search key and the current city, with pull-to-refresh and
 * load-more.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener {
	private TextView mTvAd;
	private TextView mTvProperty;
	private TextView mTvFinancial;
	private TextView mTvCar;
	private TextView mTvMore;
	private TextView mTvFilter;
	private EditText mEtSearch;
	private ImageView mIvSearch;
	private ChooseIndustryPopup mIndustryPopup;
	private RTPullListView mLvContacts;
	private ListContactsAdapter mAdapter;
	/**
	 * The four fixed category tabs, which clearTab unselects together; the popup entries are
	 * tracked separately in the cached category list.
	 */
	private TextView[] mCates;
	private String mCategory = "";
	private String mKey = "";
	/**
	 * 1-based page sent to the server; load-more raises it and a failed load lowers it again.
	 */
	private int mPage = 1;

	public ContactsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts, null);
	}

	@Override
	public void onResume() {
		// refresh() here runs whether or not the fragment is hidden, unlike in
		// BaseFragment.onResume.
		super.onResume();
		refresh();
	}

	public void switchPage() {
		// mEtSearch is non-null only once initView has run, so calls before that do nothing.
		if (mEtSearch != null) {
			mEtSearch.setText("");
			mKey = "";
			mCategory = "";
			mPage = 1;
			clearTab();
			initMyDatas();
		}
	}

	@Override
	public void refresh() {
		// mAdapter is created in initView, so this check also waits for the views.
		if (mAdapter != null && getActivity() != null) {
			mPage = 1;
			loadUser(mCategory, mKey);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, once its views exist, the filters are dropped and page
		// 1 is reloaded.
		if (isVisibleToUser && mEtSearch != null) {
			mCategory = "";
			mKey = "";
			mPage = 1;
			clearTab();
			initMyDatas();
		}
	}

	/**
	 * Clears the selected flag of every category in the shared cache, on a new thread that the
	 * caller does not wait for.
	 */
	private void clearCate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Category category : Constants.CACHES.CATEGORY_LIST)
					category.setSelected(false);
			}
		}).start();
	}

	@Override
	public void initView() {
		mLvContacts = (RTPullListView) findViewById(R.id.lv_contacts);
		mTvAd = (TextView) findViewById(R.id.tv_ad);
		mTvCar = (TextView) findViewById(R.id.tv_car);
		mTvMore = (TextView) findViewById(R.id.tv_more);
		mTvFilter = (TextView) findViewById(R.id.tv_filter);
		mIvSearch = (ImageView) findViewById(R.id.iv_search);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mTvProperty = (TextView) findViewById(R.id.tv_property);
		mTvFinancial = (TextView) findViewById(R.id.tv_financial);
		mIndustryPopup = new ChooseIndustryPopup(mContext);
		mIndustryPopup.setOutsideTouchable(false);
		mIndustryPopup.setStyle(BasePopup.STYLE_NONE_ARROWS);
		mCates = new TextView[] { mTvAd, mTvProperty, mTvFinancial, mTvCar };

		// The host activity must be a BaseActivity, or this cast throws.
		mAdapter = new ListContactsAdapter((BaseActivity) getActivity(),
				new ArrayList<User>());
		mLvContacts.setPageSize(Constants.PAGE_SIZE);
		mLvContacts.setAdapter(mAdapter);
	}

	/**
	 * Left empty: the loads come from refresh() via onRefresh and from setUserVisibleHint instead.
	 */
	@Override
	public void initDatas() {

	}

	public void initMyDatas() {
		loadUser(mCategory, mKey);
	}

	@Override
	public void initListener() {
		mTvMore.setOnClickListener(this);
		mTvFilter.setOnClickListener(this);
		mTvAd.setOnClickListener(this);
		mTvProperty.setOnClickListener(this);
		mTvFinancial.setOnClickListener(this);
		mTvCar.setOnClickListener(this);
		mIvSearch.setOnClickListener(this);
		mIndustryPopup.setOnDoneListener(new ChooseIndustryPopup.OnDoneListener() {
			@Override
			public void onDone(List<Category> categories) {
				// An empty selection changes nothing. Otherwise the names are joined with commas,
				// so A and B give "A,B". The tabs and key are then cleared, and the load passes
				// null rather than mKey as the key.
				if (categories.size() > 0) {
					clearTab();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < categories.size(); i++) {
						Category category = categories.get(i);
						if (i == 0)
							sb.append(category.getName());
						else {
							sb.append(",");
							sb.append(category.getName());
						}
					}
					mCategory = sb.toString();
					mPage = 1;
					mKey = "";
					loadUser(mCategory, null);
				}
			}
		});
		mIndustryPopup.setOnDismissListener(new BasePopup.OnDismissListener() {
			@Override
			public void onDismiss() {
				mTvMore.setSelected(false);
			}
		});
		mLvContacts.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						loadUser(mCategory, mKey);
					}
				});
			}
		});
		mLvContacts.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// Raised before the request, and loadUser lowers it again on failure; for example,
				// 2 goes to 3 and back to 2.
				mPage++;
				loadUser(mCategory, mKey);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_filter:
		case R.id.tv_more:
			mIndustryPopup.show(v);
			break;
		// Each tab unselects the others, marks itself, clears the key and loads page 1 with its
		// own string resource as the category.
		case R.id.tv_ad:
			clearTab();
			mTvAd.setSelected(true);
			mPage = 1;
			mKey = "";
			mCategory = getString(R.string.ad);
			loadUser(mCategory, mKey);
			break;
		case R.id.tv_property:
			clearTab();
			mTvProperty.setSelected(true);
			mPage = 1;
			mKey = "";
			mCategory = getString(R.string.property);
			loadUser(mCategory, mKey);
			break;
		case R.id.tv_financial:
			clearTab();
			mTvFinancial.setSelected(true);
			mPage = 1;
			mKey = "";
			mCategory = getString(R.string.financial);
			loadUser(mCategory, mKey);
			break;
		case R.id.tv_car:
			clearTab();
			mPage = 1;
			mTvCar.setSelected(true);
			mKey = "";
			mCategory = getString(R.string.car);
			loadUser(mCategory, mKey);
			break;
		case R.id.iv_search:
			mKey = mEtSearch.getText().toString();
			// An empty search is ignored.
			if (mKey == null || mKey.isEmpty())
				return;
			// A non-empty search drops the category filter and loads page 1.
			mPage = 1;
			mCategory = "";
			loadUser(mCategory, mKey);
			break;
		}
	}

	/**
	 * mCates is used without a null check, so this needs initView to have run.
	 */
	private void clearTab() {
		for (TextView textView : mCates)
			textView.setSelected(false);
		clearCate();
	}

	/**
	 * Posts one page request and updates the list from the response. With mPage 1 a success
	 * replaces the rows, and with mPage 3 it appends them; either way the row count goes to
	 * sendHandle. On failure, page 1 empties the list while a later page keeps its rows; either
	 * way 0 goes to sendHandle and mPage steps back by one.
	 */
	private void loadUser(String cate, String key) {
		API<List<User>> api = new API<List<User>>(mContext) {
			@Override
			public void success(List<User> users) {
				if (mPage <= 1) {
					mAdapter.clear();
				}
				mAdapter.add(users);
				mLvContacts.sendHandle(users.size());
			}

			@Override
			public void failure(HttpException e, String msg) {
				if (mPage <= 1)
					mAdapter.clear();
				if (mPage > 1)
					mPage--;
				mLvContacts.sendHandle(0);
				mAdapter.notifyDataSetChanged();
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", cate);
		params.put("page", String.valueOf(mPage));
		params.put("key", key);
		City city = getCity();
		// The current city's code is sent as areaCode or cityCode depending on isArea().
		if (city.isArea())
			params.put("areaCode", city.getCode());
		else
			params.put("cityCode", city.getCode());
		Log.d(TAG, cate + key + mPage);
		api.post("List", User.class.getSimpleName(), params,
				new TypeToken<List<User>>() {
				}.getType());
	}
}
