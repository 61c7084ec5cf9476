/*
 * Shows a searchable, expandable two-level list of regions fetched from the server, and returns
 * the entry the user taps. initDatas binds the adapter and calls onRefresh, which asks the
 * ChangeRegion endpoint for the logged-in user's regions. The type in the response decides whether
 * province/city pairs or city/area pairs fill the adapter, and every group is then expanded.
 * Typing in the search box filters the adapter. A child tap stores the chosen entry in
 * Constants.CACHES.city, marks it as an area when the type was 2, and returns it as the city
 * extra.
 */
package net.quanotec.app.six.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.six.R;
import net.quanotec.app.six.adapter.ChooseAddressAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Address;
import net.quanotec.app.six.entity.AddressInfo;
import net.quanotec.app.six.entity.User;
import net.quanotec.utils.exception.HttpException;

public class ChooseAddressActivity extends BaseActivity implements
	OnClickListener, OnChildClickListener,
	SwipeRefreshLayout.OnRefreshListener, OnGroupClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    private ChooseAddressAdapter mAdapter;
    private ExpandableListView mLvCity;
    /**
     * Region type from the last response: 1 selects province/city data, any other value selects
     * city/area data, and 2 later marks the pick as an area. It stays 0 until a successful load
     * assigns it.
     */
    private int mType;
    private EditText query;
    private ImageButton clearSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_choose_address);
    }

    @Override
    public void initView() {
	mIvRight.setVisibility(View.GONE);
	mIvLeft.setImageResource(R.drawable.back);
	mIvLeft.setVisibility(View.VISIBLE);
	mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
	mLvCity = (ExpandableListView) findViewById(R.id.list);
	query = (EditText) findViewById(R.id.query);
	query.setHint(R.string.search);
	clearSearch = (ImageButton) findViewById(R.id.search_clear);
	mAdapter = new ChooseAddressAdapter(ChooseAddressActivity.this);
    }

    @Override
    public void initDatas() {
	setTitle(R.string.choose_city_area);
	// Relies on initView having already created mLvCity and mAdapter.
	mLvCity.setAdapter(mAdapter);
	// The first load runs directly, without a swipe gesture.
	onRefresh();
    }

    @Override
    public void initListener() {
	mIvLeft.setOnClickListener(this);
	mLvCity.setOnGroupClickListener(this); // 设置点击二级列表添加事件
	mLvCity.setOnChildClickListener(this);
	mRefreshLayout.setOnRefreshListener(this);
	clearSearch.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Clearing the text fires afterTextChanged with empty text, which resets the filter and
		// hides this button again.
		query.getText().clear();
		hideSoftKeyboard();

	    }
	});
	query.addTextChangedListener(new TextWatcher() {

	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    public void afterTextChanged(Editable s) {
		// Every edit reruns the adapter filter with the full current text, not just the changed
		// part.
		mAdapter.getFilter().filter(s.toString());
		// The clear button is visible only while there is text to clear.
		if (s.length() > 0) {
		    clearSearch.setVisibility(View.VISIBLE);
		} else {
		    clearSearch.setVisibility(View.INVISIBLE);
		}

	    }
	});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_left:
	    finish();
	    break;
	}
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
	    int groupPosition, long id) {
	// Returning true consumes group clicks, so groups opened by expandAllGroups can't be collapsed
	// by tapping them.
	return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
	    int groupPosition, int childPosition, long id) {
	// The pick is kept in the shared cache as well as being sent back in the result Intent.
	Constants.CACHES.city = mAdapter.getChild(groupPosition, childPosition);
	// Type 2 marks the entry as an area; type 1 or any other value marks it as not an area.
	Constants.CACHES.city.setArea(mType == 2);
	Intent intent = new Intent();
	intent.putExtra("city", Constants.CACHES.city);
	setResult(Activity.RESULT_OK, intent);
	finish();
	return false;
    }

    @Override
    public void onRefresh() {
	User user = Constants.CACHES.USER;
	// Without a logged-in user nothing is requested and the spinner is left as it is.
	if (user != null) {
	    loadProvinceCity();
	}
    }

    /**
     * 展开所有
     */
    public void expandAllGroups() {
	// Expands only the groups that exist at the moment of the call, so it must run after the
	// adapter has been filled.
	for (int i = 0; i < mAdapter.getGroupCount(); i++) {
	    mLvCity.expandGroup(i);
	}
    }

    private void loadProvinceCity() {
	final User user = Constants.CACHES.USER;
	if (user != null) {
	    API<AddressInfo> api = new API<AddressInfo>(mContext) {

		@Override
		public void success(AddressInfo addressInfo) {
		    // The spinner is stopped on both success and failure.
		    mRefreshLayout.setRefreshing(false);
		    // Old entries are removed first, so a refresh replaces the list instead of appending
		    // to it.
		    mAdapter.clear();
		    // Entries are added only on Honeycomb or later; on older levels the list stays empty
		    // after the clear.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			List<Address> addressList = new ArrayList<Address>();
			mType = addressInfo.getType();
			if (mType == 1) {
			    addressList.addAll(addressInfo
				    .getProvinceAndCityList());
			} else {
			    addressList.addAll(addressInfo.getCityAndAreaList());
			}
			mAdapter.addAll(addressList);
		    }
		    expandAllGroups(); // 遍历显示所有群组;
		}

		@Override
		public void failure(HttpException exception, String message) {
		    mRefreshLayout.setRefreshing(false);
		}
	    };
	    Map<String, Object> params = new HashMap<String, Object>();
	    // The user id is sent as a string, not as a number.
	    params.put("userId", String.valueOf(user.getId()));
	    api.request("ChangeRegion", null, 0, params,
		    AddressInfo.class);
	}
    }

    void hideSoftKeyboard() {
	// Hides the keyboard only when the window's soft input mode isn't the hidden state and some
	// view has focus, because the focused view supplies the window token.
	if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	    if (getCurrentFocus() != null)
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
			.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    }
}
