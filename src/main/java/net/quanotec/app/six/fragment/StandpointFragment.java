/*
 * Shows a paged, pull-to-refresh list of Opinion items for the user's current city or area, and
 * opens a detail screen when one is tapped. The field mPage is shared state: refresh, pull-down
 * and get-more set it, loadPoints sends it as the request's page, and the API callbacks read it to
 * decide whether to replace or append rows and whether to undo a failed page step. initDatas
 * builds the adapter and fires the first load, and refresh does nothing until that adapter exists.
 */
package net.quanotec.app.six.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.PointDetailActivity;
import net.quanotec.app.six.adapter.ListPointAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.Opinion;
import net.quanotec.app.six.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 观点
 * 
 */
public class StandpointFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * 1-based number of the last requested page; page 1 means the list is replaced rather than
	 * appended.
	 */
	private int		mPage	= 1;

	private RTPullListView		mLvPoint;

	private ListPointAdapter	mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_standpoint, null);
	}

	@Override
	public void refresh() {
		// mAdapter stays null until initDatas has run, and getActivity is null once the fragment
		// is detached, so a refresh before setup or after detaching is skipped.
		if (mAdapter != null && getActivity() != null) {
			mPage = 1;
			loadPoints();
		}
	}

	/**
	 * 初始化视图控件
	 */
	@Override
	public void initView() {
		mLvPoint = (RTPullListView) findViewById(R.id.lv_standpoint);
	}

	/**
	 * 初始化控件数据
	 */
	@Override
	public void initDatas() {
		// Uses mLvPoint, so initView must have run first.
		mLvPoint.setPageSize(Constants.PAGE_SIZE);
		mAdapter = new ListPointAdapter(mContext, new ArrayList<Opinion>());
		mLvPoint.setAdapter(mAdapter);
		loadPoints();
	}

	/**
	 * 初始化控件监听器
	 */
	@Override
	public void initListener() {
		mLvPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a pull-to-refresh header at position 0
				Opinion opinion = mAdapter.get(position - 1);
				// The analytics event "LOOK" carries the item type, the current user id and the
				// opinion id; Constants.CACHES.USER is dereferenced here, so it must be set.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", Opinion.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("opinionId", String.valueOf(opinion.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);
				Bundle bundle = new Bundle();
				// The detail screen receives the Opinion under the key "Opinion", which is the
				// class's simple name.
				bundle.putSerializable(Opinion.class.getSimpleName(), opinion);
				intent(PointDetailActivity.class, bundle);
			}
		});

		mLvPoint.setOnRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				runOnUIThread(new Runnable() {

					@Override
					public void run() {
						mPage = 1;
						loadPoints();
					}
				});
			}
		});

		mLvPoint.setOnGetMoreListener(new RTPullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// The page is advanced before loading; if the load fails, failure steps mPage back
				// so the same page is requested again.
				mPage++;
				loadPoints();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 加载观点
	 */
	private void loadPoints() {
		API<List<Opinion>> api = new API<List<Opinion>>(mContext) {

			@Override
			public void success(List<Opinion> opinions) {
				// Only page 1 discards the existing rows, so a pull-down refresh replaces the list
				// while get-more appends to it.
				if (mPage == 1)
					mAdapter.clear();
				mAdapter.add(opinions);
				// Passes the number of rows received to the list view, which was given the page
				// size in initDatas.
				mLvPoint.sendHandle(opinions.size());
			}

			@Override
			public void failure(HttpException exception, String message) {
				// A failure on page 1 empties the list. On a later page the rows stay and mPage
				// goes back one, so failing on page 3 leaves mPage at 2 and the next get-more asks
				// for page 3 again.
				if (mPage <= 1)
					mAdapter.clear();
				if (mPage > 1)
					mPage--;
				mLvPoint.sendHandle(0);
				mAdapter.notifyDataSetChanged();
			}
		};
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(mPage));
		City city = getCity();
		// Sends either areaCode or cityCode, never both, depending on whether the chosen City is
		// an area.
		if (city.isArea()) {
			params.put("areaCode", city.getCode());
		} else {
			params.put("cityCode", city.getCode());
		}
		// Posts to the "List" action for "Opinion" and decodes the reply as List<Opinion> through
		// the TypeToken.
		api.post("List", Opinion.class.getSimpleName(), params,
				new TypeToken<List<Opinion>>() {
				}.getType());
	}
}
