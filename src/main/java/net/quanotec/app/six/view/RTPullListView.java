/*
 * A ListView that adds a pull-to-refresh header and a load-more footer as unselectable extra rows.
 * dispatchTouchEvent follows a downward drag that starts at the top through the states pull and
 * release, and letting go in release sets refreshing and calls OnRefreshListener. Scrolling to the
 * end while the footer shows, or tapping the footer, calls OnGetMoreListener once. The caller must
 * then call sendHandle with the number of rows received, which ends both and shows the footer only
 * when a full page arrived.
 */
package net.quanotec.app.six.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.utils.DisplayUtil;

/**
 * A ListView with a pull-to-refresh header as item 0 and a load-more footer. Pulling down at the
 * top and letting go refreshes; reaching the end or tapping the footer asks for more, once until
 * sendHandle. The footer shows only after a full page.
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	/**
	 * Header states: DONE hides the header, PULL and RELEASE show a prompt, and REFRESHING stops
	 * touch tracking and getMore.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private TextView mHeaderText;
	private TextView mFooterText;
	private OnRefreshListener mRefreshListener;
	private OnGetMoreListener mGetMoreListener;
	/**
	 * Rows per page; a response with fewer rows is treated as the last page.
	 */
	private int mPageSize = Constants.PAGE_SIZE;
	private int mState = STATE_DONE;
	/**
	 * True while a load-more runs; it blocks further loads and gesture tracking until sendHandle.
	 */
	private boolean mGettingMore;
	/**
	 * The Y of the down event when the list was at its top, or -1 when the current drag must not
	 * refresh.
	 */
	private float mStartY = -1;
	/**
	 * Pull distance past which letting go refreshes: 60 dp, which is 120 px at density 2.0.
	 */
	private int mReleaseDistance;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mReleaseDistance = DisplayUtil.dip2px(context, 60);
		mHeaderText = newText(context, R.string.pull_to_refresh);
		// Added as not selectable, so taps on the header do not count as item clicks.
		addHeaderView(wrap(context, mHeaderText), null, false);
		mFooterText = newText(context, R.string.load_more);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(wrap(context, mFooterText), null, false);
		setOnScrollListener(this);
	}

	private TextView newText(Context context, int text) {
		TextView textView = new TextView(context);
		int padding = DisplayUtil.dip2px(context, 12);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		// Both rows start hidden: the header until a pull, the footer until sendHandle sees a full
		// page.
		textView.setVisibility(View.GONE);
		return textView;
	}

	/**
	 * The text sits in a LinearLayout so that setting it GONE collapses the content while the
	 * wrapper stays in the list as header or footer.
	 */
	private View wrap(Context context, View view) {
		LinearLayout layout = new LinearLayout(context);
		layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		mGetMoreListener = listener;
	}

	/**
	 * Ends the refresh or load under way; count is the number of rows received, 0 on failure.
	 */
	public void sendHandle(int count) {
		setState(STATE_DONE);
		mGettingMore = false;
		mFooterText.setText(R.string.load_more);
		// With a page size of 10, receiving 10 rows shows the footer; 7 or 0 rows hide it, so no
		// further load is offered.
		mFooterText.setVisibility(count >= mPageSize ? View.VISIBLE : View.GONE);
	}

	private void setState(int state) {
		mState = state;
		// The header is visible in every state except DONE.
		mHeaderText.setVisibility(state == STATE_DONE ? View.GONE : View.VISIBLE);
		mHeaderText.setText(state == STATE_REFRESHING ? R.string.refreshing
				: state == STATE_RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
	}

	private void getMore() {
		// Skipped while a load or a refresh is running, so only one request runs at a time.
		if (mGetMoreListener != null && !mGettingMore && mState != STATE_REFRESHING) {
			mGettingMore = true;
			mFooterText.setText(R.string.loading);
			mGetMoreListener.onGetMore();
		}
	}

	/**
	 * Watches the gesture here rather than in onTouchEvent, which misses the down event whenever a
	 * clickable row takes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a refresh or load runs, touches pass through untracked and the state waits for
		// sendHandle.
		if (mState != STATE_REFRESHING && !mGettingMore) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag that starts below the top is not tracked at all, even if it later reaches
				// the top.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY >= 0 && getFirstVisiblePosition() == 0) {
					float distance = ev.getY() - mStartY;
					// Upward movement leaves the state unchanged.
					if (distance > 0) {
						// With a 120 px release distance, a 90 px drag shows the pull prompt and a
						// 150 px drag shows the release prompt.
						setState(distance > mReleaseDistance ? STATE_RELEASE : STATE_PULL);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Without a refresh listener, letting go in release just returns to DONE.
				if (mState == STATE_RELEASE && mRefreshListener != null) {
					setState(STATE_REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState != STATE_DONE) {
					setState(STATE_DONE);
				}
				break;
			}
		}
		// The event still reaches the ListView, so scrolling and row clicks keep working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so the last position is the footer itself;
		// the load starts when scrolling stops with the footer on screen.
		if (scrollState == SCROLL_STATE_IDLE && mFooterText.getVisibility() == View.VISIBLE
				&& getLastVisiblePosition() == getCount() - 1) {
			getMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
