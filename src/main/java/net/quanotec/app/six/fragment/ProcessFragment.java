/*
 * Shows a paged list of coupons, fetched through API.post with the "List" action and filtered by
 * category and the current city. The four tabs, the industry popup, pull-to-refresh, load-more and
 * becoming visible set mCategory and mPage, then call loadProcess; any new filter restarts at page
 * 1. There is no search key, and initDatas itself builds the adapter and starts the first load.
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
import net.quanotec.app.six.adapter.ListProcessAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.Coupon;
import net.quanotec.app.six.view.BasePopup;
import net.quanotec.app.six.view.ChooseIndustryPopup;
import net.quanotec.app.six.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 进程<br>
 * Lists coupons filtered by category and the current city, with pull-to-refresh and load-more.
 */
public class ProcessFragment extends BaseFragment implements View.OnClickListener {
	private TextView mTvAd;
	private TextView mTvProperty;
	private TextView mTvFinancial;
	private TextView mTvCar;
	private TextView mTvMore;
	private TextView mTvFilter;
	private ChooseIndustryPopup mIndustryPopup;
	private RTPullListView mLvProcess;
	private ListProcessAdapter mAdapter;
	/**
	 * 1-based page sent to the server; page 1 replaces the list and later pages append to it.
	 */
	private int mPage = 1;
	private String mCategory = "";
	private TextView[] mCates;

	public ProcessFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_process, null);
	}

	@Override
	public void refresh() {
		// mAdapter is non-null only after initDatas, so earlier calls do nothing.
		if (mAdapter != null && getActivity() != null) {
			mPage = 1;
			loadProcess(mCategory);
		}
	}

	@Override
	public void initView() {
		mLvProcess = (RTPullListView) findViewById(R.id.lv_process);
		// mIvRight comes from initTitleBar, which init() runs before this, so the layout needs an
		// iv_right view.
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
		mCates = new TextView[] { mTvAd, mTvProperty, mTvFinancial, mTvCar };
	}

	@Override
	public void initDatas() {
		// Each call makes a new empty adapter; the list is attached and a page loaded only once
		// initView has found lv_process.
		mAdapter = new ListProcessAdapter(mContext, new ArrayList<Coupon>());
		if (mLvProcess != null) {
			mLvProcess.setPageSize(Constants.PAGE_SIZE);
			mLvProcess.setAdapter(mAdapter);
			loadProcess(mCategory);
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
				// An empty selection changes nothing; otherwise the names are joined with commas,
				// so A and B become "A,B", and page 1 loads.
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
					loadProcess(mCategory);
				}
			}
		});
		mIndustryPopup.setOnDismissListener(new BasePopup.OnDismissListener() {
			@Override
			public void onDismiss() {
				mTvMore.setSelected(false);
			}
		});
		mLvProcess.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						loadProcess(mCategory);
					}
				});
			}
		});
		mLvProcess.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// Raised before the request, and a failed load steps it back; for example, 4 goes
				// to 5 and back to 4.
				mPage++;
				loadProcess(mCategory);
			}
		});
	}

	/**
	 * A success with mPage 1 replaces the rows, a later page appends them, and the row count goes
	 * to sendHandle. A failure empties the list only on page 1, steps a later mPage back by one
	 * and reports 0 to sendHandle.
	 */
	private void loadProcess(String cate) {
		API<List<Coupon>> api = new API<List<Coupon>>(mContext) {
			@Override
			public void success(List<Coupon> coupons) {
				if (mPage <= 1)
					mAdapter.clear();
				mAdapter.add(coupons);
				mLvProcess.sendHandle(coupons.size());
			}

			@Override
			public void failure(HttpException e, String msg) {
				if (mPage <= 1) {
					mAdapter.clear();
				}
				if (mPage > 1)
					mPage--;
				mLvProcess.sendHandle(0);
				mAdapter.notifyDataSetChanged();
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", cate);
		params.put("page", String.valueOf(mPage));
		City city = getCity();
		// The city code is sent as areaCode or cityCode depending on isArea().
		if (city.isArea())
			params.put("areaCode", city.getCode());
		else
			params.put("cityCode", city.getCode());
		api.post("List", Coupon.class.getSimpleName(), params,
				new TypeToken<List<Coupon>>() {
				}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_filter:
		case R.id.tv_more:
			mIndustryPopup.show(v);
			break;
		// Each tab unselects the others, marks itself and loads page 1 with its string resource as
		// the category.
		case R.id.tv_ad:
			clearTab();
			mTvAd.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.ad);
			loadProcess(mCategory);
			break;
		case R.id.tv_property:
			clearTab();
			mTvProperty.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.property);
			loadProcess(mCategory);
			break;
		case R.id.tv_financial:
			clearTab();
			mTvFinancial.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.financial);
			loadProcess(mCategory);
			break;
		case R.id.tv_car:
			clearTab();
			mPage = 1;
			mTvCar.setSelected(true);
			mCategory = getString(R.string.car);
			loadProcess(mCategory);
			break;
		}
	}

	private void clearTab() {
		// The null check lets setUserVisibleHint call this before initView has built mCates.
		if (mCates != null) {
			for (TextView textView : mCates)
				textView.setSelected(false);
			clearCate();
		}
	}

	/**
	 * Clears every cached category's selected flag on a new thread that is not waited for.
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on each switch to visible, even before the views exist, when initDatas only makes a
		// fresh adapter and does not load. Once the views exist, the filter resets and page 1
		// reloads into a new adapter.
		if (isVisibleToUser) {
			mCategory = "";
			mPage = 1;
			clearTab();
			initDatas();
		}
	}

}
