/*
 * Lists activities fetched page by page from the "List" request, filtered by a category string and
 * the cached user's province, city and area codes. The four category tabs and a multi-select
 * industry popup each clear the list, reset to page 1 and reload. Pull-to-refresh reloads page 1
 * and load-more moves to the next page. mPage and mCategory are shared state that loadActives
 * reads when it builds each request, so every handler sets them before calling it. Becoming
 * visible clears the filter and rebuilds the adapter.
 */
package net.quanotec.app.six.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.adapter.ListActiveAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Active;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.view.BasePopup;
import net.quanotec.app.six.view.ChooseIndustryPopup;
import net.quanotec.app.six.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class ActiveFragment extends BaseFragment implements View.OnClickListener {

	private RTPullListView mLvActive;
	private ListActiveAdapter mAdapter;

	/**
	 * 1-based page sent with each request: load-more raises it, each filter change or refresh
	 * resets it to 1, and a failed request lowers it again.
	 */
	private int mPage = 1;

	private TextView mTvFilter;
	private TextView mTvAd;
	private TextView mTvCar;
	private TextView mTvProperty;
	private TextView mTvFinancial;

	private TextView[] mCates;

	private TextView mTvMore;

	private ChooseIndustryPopup mIndustryPopup;

	/**
	 * Sent as the category parameter: empty on first load and after becoming visible, otherwise a
	 * tab label or a comma-joined list of popup names.
	 */
	private String mCategory = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_active, null);
	}

	@Override
	public void refresh() {

	}

	@Override
	public void initView() {
		mLvActive = (RTPullListView) findViewById(R.id.lv_active);
		mIvRight.setImageResource(R.drawable.default_avatar_center);
		mIvRight.setVisibility(View.VISIBLE);

		mTvAd = (TextView) findViewById(R.id.tv_ad);
		mTvCar = (TextView) findViewById(R.id.tv_car);

		mTvMore = (TextView) findViewById(R.id.tv_more);
		mTvFilter = (TextView) findViewById(R.id.tv_filter);

		mTvProperty = (TextView) findViewById(R.id.tv_property);
		mTvFinancial = (TextView) findViewById(R.id.tv_financial);

		mIndustryPopup = new ChooseIndustryPopup(mContext);
		mIndustryPopup.setOutsideTouchable(false);
		mIndustryPopup.setStyle(BasePopup.STYLE_NONE_ARROWS);

		// Used only by clearTab to deselect every tab at once.
		mCates = new TextView[]{mTvAd, mTvProperty, mTvFinancial, mTvCar};
	}

	@Override
	public void initDatas() {
		// A fresh empty adapter replaces the old one each call, so items already shown are
		// dropped.
		mAdapter = new ListActiveAdapter(mContext, new ArrayList<Active>());
		// mLvActive stays null until initView has run; then no adapter is attached and nothing
		// loads.
		if (mLvActive != null) {
			mLvActive.setAdapter(mAdapter);
			loadActives(mCategory);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both views open the same popup, anchored at whichever was tapped.
			case R.id.tv_more:
			case R.id.tv_filter:
				mIndustryPopup.show(v);
				break;
			// Each tab does the same steps: deselect all, empty the list, mark itself selected,
			// restart at page 1, set its label as the category and load.
			case R.id.tv_ad:
				clearTab();
				mAdapter.clear();
				mTvAd.setSelected(true);
				mPage = 1;
				mCategory = getString(R.string.ad);
				loadActives(mCategory);
				break;
			case R.id.tv_property:
				clearTab();
				mAdapter.clear();
				mTvProperty.setSelected(true);
				mPage = 1;
				mCategory = getString(R.string.property);
				loadActives(mCategory);
				break;
			case R.id.tv_financial:
				clearTab();
				mAdapter.clear();
				mTvFinancial.setSelected(true);
				mPage = 1;
				mCategory = getString(R.string.financial);
				loadActives(mCategory);
				break;
			case R.id.tv_car:
				clearTab();
				mAdapter.clear();
				mPage = 1;
				mTvCar.setSelected(true);
				mCategory = getString(R.string.car);
				loadActives(mCategory);
				break;
		}
	}

	private void clearTab() {
		if (mCates != null) {
			for (TextView t : mCates) {
				t.setSelected(false);
			}
			// Runs only when the tab array exists, so the cached category flags are reset together
			// with the tabs.
			clearCate();
		}
	}

	/**
	 * Resets the selected flag on every category in the shared cached list on a new thread, so
	 * clearTab returns without waiting for it.
	 */
	private void clearCate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (Category c : Constants.CACHES.CATEGORY_LIST) {
					c.setSelected(false);
				}
			}
		}).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the filter, page and tabs reset and the list reloads
		// unfiltered.
		if (isVisibleToUser) {
			mCategory = "";
			mPage = 1;
			clearTab();
			initDatas();
		}
	}

	@Override
	public void initListener() {
		mTvMore.setOnClickListener(this);
		mTvFilter.setOnClickListener(this);
		mTvAd.setOnClickListener(this);
		mTvProperty.setOnClickListener(this);
		mTvFinancial.setOnClickListener(this);
		mTvCar.setOnClickListener(this);

		mIndustryPopup.setOnDoneListener(new ChooseIndustryPopup.OnDoneListener() {

			@Override
			public void onDone(List<Category> categories) {
				// An empty selection leaves the current filter and list untouched.
				if (categories.size() > 0) {
					clearTab();
					// Names are joined with commas: categories named A, B and C give "A,B,C".
					StringBuffer sb = new StringBuffer();
					Category c;
					for (int i = 0; i < categories.size(); i++) {
						c = categories.get(i);
						if (i == 0) {
							sb.append(c.getName());
						} else {
							sb.append(",");
							sb.append(c.getName());
						}
					}
					mCategory = sb.toString();
					mAdapter.clear();
					mPage = 1;
					loadActives(mCategory);
				}

			}
		});
		mIndustryPopup.setOnDismissListener(new BasePopup.OnDismissListener() {

			@Override
			public void onDismiss() {
				mTvMore.setSelected(false);
			}
		});
		mLvActive.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The clear and reload are posted to the UI thread because they change the
				// adapter.
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.clear();
						mPage = 1;
						loadActives(mCategory);
					}
				});
			}
		});
		mLvActive.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// The page goes up before the request, and failure() rolls it back.
				mPage++;
				loadActives(mCategory);
			}
		});
	}

	private void loadActives(final String cate) {
		API<List<Active>> api = new API<List<Active>>(mContext) {
			@Override
			public void success(final List<Active> actives) {
				// Results are posted through mParent.runOnUiThread before they touch the adapter
				// and the list view.
				mParent.runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.add(actives);
						// The list view receives the count of items just loaded; failure() passes
						// 0.
						mLvActive.sendHandle(actives.size());
					}
				});
			}

			@Override
			public void failure(HttpException exception, String msg) {
				// A failed load-more undoes the increment, so the next attempt asks for the same
				// page: a failed request for page 3 puts mPage back to 2. Page 1 is never lowered.
				if (mPage > 1) {
					mPage--;
				}
				mParent.runOnUiThread(new Runnable() {
					public void run() {
						mLvActive.sendHandle(0);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

		};
		// The location codes come from Constants.CACHES.USER, which must be set before any load.
		RequestParams params = new RequestParams();
		params.put("category", cate);
		params.put("page", String.valueOf(mPage));
		params.put("provinceCode", Constants.CACHES.USER.getProvinceCode());
		params.put("cityCode", Constants.CACHES.USER.getCityCode());
		params.put("areaCode", Constants.CACHES.USER.getAreaCode());
		// The TypeToken carries the generic List<Active> type so Gson can parse the response into
		// a typed list.
		api.post("List",

				Active.class.getSimpleName(), params,
				new TypeToken<List<Active>>() {
				}.getType());
	}
}
