/*
 * Shows a paged, pull-to-refresh list of projects filtered by a category string and the current
 * city, fetched through an API post. Four tab views and a multi-select industry popup each set
 * mCategory, reset mPage to 1 and call loadProjects. Refresh, pull-down and becoming visible also
 * restart at page 1, while pull-up raises mPage. The callbacks read mPage when the response
 * arrives: page 1 replaces the adapter contents, later pages append, and a failed later page steps
 * mPage back. clearTab clears the tab highlights and the selection flags on the shared
 * Constants.CACHES.CATEGORY_LIST together.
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
import net.quanotec.app.six.adapter.ListProjectAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.Project;
import net.quanotec.app.six.view.BasePopup;
import net.quanotec.app.six.view.ChooseIndustryPopup;
import net.quanotec.app.six.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 找项目
 * 
 */
public class ProjectFragment extends BaseFragment implements View.OnClickListener {
	/** 列表控件 */
	private RTPullListView mLvProduct;
	/** 页码 */
	private int mPage = 1;
	/** 项目适配器 */
	private ListProjectAdapter mAdapter;
	/** 广告标签控件 */
	private TextView mTvAd;
	/** 资产标签控件 */
	private TextView mTvProperty;
	/** 车辆标签控件 */
	private TextView mTvCar;
	/** 更多标签 */
	private TextView mTvMore;
	/** 更多行业弹框 */
	private ChooseIndustryPopup mIndustryPopup;
	/** 项目筛选 */
	private TextView mTvFilter;
	/** 所选分类 */
	private String mCategory = "";
	/** 金融标签控件 */
	private TextView mTvFinancial;
	/**
	 * The four fixed category tabs, so clearTab can unselect them in one loop; the "more" and
	 * filter views are not in it.
	 */
	private TextView[] mCates;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product, null);
	}

	@Override
	public void refresh() {
		// Reloading needs the adapter built by initDatas, because the loadProjects callbacks write
		// to it, and needs an attached activity; before that, refresh does nothing.
		if (mAdapter != null && getActivity() != null) {
			mPage = 1;
			loadProjects(mCategory);
		}
	}

	@Override
	public void initView() {
		mLvProduct = (RTPullListView) findViewById(R.id.lv_product);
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
		// Built after the findViewById calls above, so the array holds the found views rather than
		// nulls.
		mCates = new TextView[] { mTvAd, mTvProperty, mTvFinancial, mTvCar };
	}

	@Override
	public void initDatas() {
		// A new empty adapter is made on every call, and setUserVisibleHint calls this method, so
		// each time the fragment becomes visible the list is emptied and page 1 is fetched again.
		mAdapter = new ListProjectAdapter(mContext, new ArrayList<Project>());
		// 设置适配器
		if (mLvProduct != null) {
			// 设置每页条数
			mLvProduct.setPageSize(Constants.PAGE_SIZE);
			mLvProduct.setAdapter(mAdapter);
			loadProjects(mCategory);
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
		// 列表下拉刷新监听
		mLvProduct.setOnRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reset and the reload go through runOnUIThread together, so page 1 is set
				// before the request reads mPage.
				runOnUIThread(new Runnable() {

					@Override
					public void run() {
						mPage = 1;
						loadProjects(mCategory);
					}
				});
			}
		});
		// 列表上拉加载更多监听
		mLvProduct.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// mPage is raised before the request; if that page fails, failure() lowers it
				// again, e.g. 3 goes back to 2, so the next pull-up asks for page 3 again.
				mPage++;
				loadProjects(mCategory);
			}
		});
		mIndustryPopup.setOnDoneListener(new ChooseIndustryPopup.OnDoneListener() {

			@Override
			public void onDone(List<Category> list) {
				// An empty selection changes nothing. Otherwise the fixed tabs are unselected and
				// the names are joined with commas, e.g. picks "A", "B", "C" give "A,B,C", which
				// becomes the category filter starting at page 1.
				if (list.size() > 0) {
					clearTab();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < list.size(); i++) {
						Category cate = list.get(i);
						if (i == 0) {
							sb.append(cate.getName());
						} else {
							sb.append(",");
							sb.append(cate.getName());
						}
					}
					mCategory = sb.toString();
					mPage = 1;
					loadProjects(mCategory);
				}
			}
		});
		mIndustryPopup.setOnDismissListener(new BasePopup.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup always unselects the "more" view, whether or not a choice was
				// made.
				mTvMore.setSelected(false);
			}
		});
	}

	/**
	 * 加载项目
	 */
	private void loadProjects(String cate) {
		API<List<Project>> api = new API<List<Project>>(mContext) {

			@Override
			public void failure(HttpException e, String msg) {
				// A failed first page empties the list. A failed later page keeps the loaded items
				// and steps mPage back by one. Either way the list view is told that 0 items
				// arrived.
				if (mPage <= 1) {
					mAdapter.clear();
				}
				if (mPage > 1) {
					mPage--;
				}
				mLvProduct.sendHandle(0);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void success(List<Project> projects) {
				// Page 1 replaces the current items; any later page is appended. The number of
				// received items is passed to the list view.
				if (mPage <= 1) {
					mAdapter.clear();
				}
				mAdapter.add(projects);
				mLvProduct.sendHandle(projects.size());
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", cate);
		params.put("page", String.valueOf(mPage));
		City city = getCity();
		// Exactly one location key is sent: areaCode when the current city is an area, otherwise
		// cityCode. getCity must return a non-null City here.
		if (city.isArea()) {
			params.put("areaCode", city.getCode());
		} else {
			params.put("cityCode", city.getCode());
		}
		api.post("List", Project.class.getSimpleName(), params,
				new TypeToken<List<Project>>() {
				}.getType());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both views open the same industry popup, anchored to whichever view was clicked.
		case R.id.tv_filter:
		case R.id.tv_more:
			mIndustryPopup.show(v);
			break;
		case R.id.tv_ad:
			// Each tab runs the same steps: clear all tabs first so that only this one ends up
			// selected, then restart at page 1 with the tab's string resource as the category.
			clearTab();
			mTvAd.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.ad);
			loadProjects(mCategory);
			break;
		case R.id.tv_property:
			clearTab();
			mTvProperty.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.property);
			loadProjects(mCategory);
			break;
		case R.id.tv_financial:
			clearTab();
			mTvFinancial.setSelected(true);
			mPage = 1;
			mCategory = getString(R.string.financial);
			loadProjects(mCategory);
			break;
		case R.id.tv_car:
			clearTab();
			mPage = 1;
			mTvCar.setSelected(true);
			mCategory = getString(R.string.car);
			loadProjects(mCategory);
			break;
		default:
			break;
		}
	}

	private void clearTab() {
		if (mCates != null) {
			for (TextView tv : mCates) {
				tv.setSelected(false);
			}
			clearCate();
		}
	}

	/**
	 * Resets the selected flag on every cached Category on a new thread, so the reset may still be
	 * running after clearTab returns and the next request starts.
	 */
	private void clearCate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (Category cate : Constants.CACHES.CATEGORY_LIST) {
					cate.setSelected(false);
				}
			}
		}).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible drops any category filter and reloads page 1. The null checks in
		// clearTab and initDatas let this run before initView has found the views.
		if (isVisibleToUser) {
			mCategory = "";
			mPage = 1;
			clearTab();
			initDatas();
		}
	}
}
