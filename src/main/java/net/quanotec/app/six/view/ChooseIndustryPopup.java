/*
 * Category picker popup built on BasePopup. It shows a grid of categories copied from
 * Constants.CACHES.CATEGORY_LIST when it is built. At first only the first mCateMin categories are
 * shown, and the "more" text switches the grid to the full list and then hides itself. Confirming
 * gathers every category whose isSelected() is true, shown or not, passes them to OnDoneListener,
 * and dismisses. Selection state lives on the Category objects themselves, and addAll copies
 * references, so those flags are shared with the cache.
 */
package net.quanotec.app.six.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.adapter.ListIndustryAdapter;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Category;

public class ChooseIndustryPopup extends BasePopup {
	public interface OnDoneListener {
		void onDone(List<Category> list);
	}

	private ImageView mIvOk;
	private ImageView mIvClose;

	private GridView mGvIndustry;
	private ListIndustryAdapter mAdapter;
	private OnDoneListener mOnDoneListener;
	/**
	 * Number of categories shown in the grid before "more" is tapped.
	 */
	private int mCateMin = 15;
	private TextView mTvAll;
	private List<Category> mCategories = new ArrayList<Category>();

	public ChooseIndustryPopup(Context context) {
		super(context);
		setContentView(R.layout.popup_industry);
		mCategories.addAll(Constants.CACHES.CATEGORY_LIST);
		initView();
	}

	private void initView() {
		mIvOk = (ImageView) findViewById(R.id.iv_ok);
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mTvAll = (TextView) findViewById(R.id.tv_more_industry);
		mGvIndustry = (GridView) findViewById(R.id.gv_industry);
		mAdapter = new ListIndustryAdapter(getContext(), getList(0));
		mGvIndustry.setAdapter(mAdapter);
	}

	@Override
	public void initListener(OnClickListener clickListener) {
		super.initListener(clickListener);
		mIvClose.setOnClickListener(clickListener);
		mIvOk.setOnClickListener(clickListener);
		mTvAll.setOnClickListener(clickListener);
	}

	public void setOnDoneListener(OnDoneListener onDoneListener) {
		mOnDoneListener = onDoneListener;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_more_industry:
			mAdapter.update(mCategories);
			mTvAll.setVisibility(View.GONE);
			break;
		case R.id.iv_ok:
			ok();
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * With no listener set, nothing is collected. The scan covers all of mCategories, not just the
	 * grid's first page.
	 */
	private void ok() {
		if (mOnDoneListener != null) {
			List<Category> list = new ArrayList<Category>();
			for (Category industry : mCategories) {
				if (industry.isSelected())
					list.add(industry);
			}
			mOnDoneListener.onDone(list);
		}
	}

	private List<Category> getList(int type) {
		List<Category> list = null;
		if (type == 0) {
			// "more" stays visible only when the count is above 15. subList is a view backed by
			// mCategories.
			list = mCateMin > mCategories.size() ? mCategories : mCategories.subList(0, mCateMin);
			// Examples: with 10 categories the whole list is used, and with 15 the sublist covers
			// all of them. In both cases "more" is hidden. With 20, only the first 15 show and
			// "more" stays visible.
			if (mCateMin >= mCategories.size())
				mTvAll.setVisibility(View.GONE);
		} else {
			list = mCategories;
		}
		return list;
	}
}
