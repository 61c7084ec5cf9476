/*
 * Base class for the app's fragments. Once the host activity exists, init() binds the optional
 * title bar and then calls initView, initDatas and initListener in that order. Showing or resuming
 * the fragment goes through onRefresh. For five listed screens, onRefresh turns the left title
 * text into a city picker, then calls the subclass's refresh(). The chosen city lives in the
 * shared Constants.CACHES.city, which getCity and the ChooseAddressActivity result both write. The
 * remaining helpers handle a reusable progress dialog, toasts, starting activities and finishing
 * the host with a result.
 */
package net.quanotec.app.six.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.AccountInfoActivity;
import net.quanotec.app.six.activity.ChooseAddressActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.ViewDrawable;

/**
 * Fragment基类<br>
 * Subclasses supply a layout from onCreateView. init() then runs once the view exists, and
 * onRefresh() reloads the data whenever the fragment is shown or resumed.
 */
public abstract class BaseFragment extends Fragment {
	protected static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Request code for ChooseAddressActivity, which is started from the city label;
	 * onActivityResult matches on it to read the picked city.
	 */
	private static final int REQUEST_CODE_ADDRESS = 2000;

	protected Button mBtnLeft;
	protected ImageView mIvLeft;
	protected ImageView mIvRight;
	protected Button mBtnRight;
	protected Activity mParent;
	protected Context mContext;

	protected TextView mTvLeft;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private ProgressDialog mProgressDialog;

	protected TextView mTvRight;

	protected TextView mTvTitle;

	protected int mScreenHeight;

	protected int mScreenWidth;

	/**
	 * Last value passed to onHiddenChanged; it is false until the fragment is first hidden, so
	 * onResume refreshes by default.
	 */
	protected boolean hidden;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both fields point at the host activity and stay null before onCreate; initTitleBar casts
		// mContext, and showLoad reads mParent.
		this.mContext = getActivity();
		this.mParent = getActivity();

	}

	/**
	 * The title bar is bound first so that subclasses can already use its fields, such as mIvRight
	 * in ProcessFragment.initView.
	 */
	public void init() {
		initTitleBar();
		initView();
		initDatas();
		initListener();
	}

	public abstract void initView();

	public abstract void initDatas();

	public abstract void initListener();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated comes after onCreateView, so the getView() lookups done by init() find
		// the inflated layout.
		init();
	}

	public abstract void refresh();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden)
			onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden)
			onRefresh();
	}

	/**
	 * Returns the cached city, or builds one from the cached user's getAreaCode and getArea
	 * values, and stores the result back. When no user is cached, the result is null and the cache
	 * is left untouched.
	 */
	public City getCity() {
		User user = Constants.CACHES.USER;
		City city = null;
		if (user != null) {
			city = Constants.CACHES.city;
			if (city == null) {
				city = new City(user.getAreaCode(), user.getArea(), true);
			}
			Constants.CACHES.city = city;
		}
		return city;
	}

	/**
	 * Searches the fragment's own view, so this only works between onCreateView and the view's
	 * destruction, when getView() is non-null.
	 */
	protected View findViewById(int id) {
		return getView().findViewById(id);
	}

	public void showText(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void intent(Class<?> cla) {
		Intent intent = new Intent(mContext, cla);
		startActivity(intent);
	}

	/**
	 * Reads the screen size and looks up the title bar views; any view the layout lacks stays null
	 * and is skipped. Any exception is logged and swallowed, so a layout with no title bar still
	 * loads.
	 */
	@SuppressLint("NewApi")
	protected void initTitleBar() {
		try {
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			mScreenWidth = size.x;
			mScreenHeight = size.y;
			mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
			mTvLeft = (TextView) getView().findViewById(R.id.tv_left);
			mTvRight = (TextView) getView().findViewById(R.id.tv_right);
			mBtnLeft = (Button) getView().findViewById(R.id.btn_left);
			mBtnRight = (Button) getView().findViewById(R.id.btn_right);
			mIvLeft = (ImageView) getView().findViewById(R.id.iv_left);
			mIvRight = (ImageView) getView().findViewById(R.id.iv_right);
			if (mIvRight != null) {
				mIvRight.setImageResource(R.drawable.default_avatar_center);
				mIvRight.setVisibility(View.VISIBLE);
				mIvRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent(AccountInfoActivity.class);
					}
				});

			}
			if (mTvLeft != null) {
				mTvLeft.setText(getString(R.string.app_name));
				mTvLeft.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "not title bar");
		}
	}

	private void onRefresh() {
		// Runs only when the left title text exists and the fragment is attached; otherwise
		// refresh() is not reached from here either. For the five listed screens, the label shows
		// the city name, or the app name when getCity gives null. It gets an arrow, and a tap
		// opens ChooseAddressActivity for a result.
		if (mTvLeft != null && getActivity() != null) {
			if (this instanceof ChatAllHistoryFragment
					|| this instanceof ContactsFragment
					|| this instanceof ProjectFragment
					|| this instanceof ProcessFragment
					|| this instanceof StandpointFragment) {
				City city = getCity();
				mTvLeft.setText(city == null ? getString(R.string.app_name)
						: city.getName());
				Drawable drawableRight = ViewDrawable.getDrawable(mContext,
						R.drawable.arrows);
				mTvLeft.setCompoundDrawables(null, null, drawableRight, null);
				mTvLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intentForResult(ChooseAddressActivity.class,
								REQUEST_CODE_ADDRESS);
					}
				});
			}
			refresh();
		}
	}

	protected void finish() {
		getActivity().finish();
	}

	@SuppressLint("InlinedApi")
	public ProgressDialog showLoad(String message) {
		// Reuses the current dialog instead of stacking a new one: if it is showing, only its
		// message changes. While the host is finishing, no dialog is created, and the return value
		// may be null.
		if (mProgressDialog != null && mProgressDialog.isShowing()
				|| mParent.isFinishing()) {
			if (mProgressDialog != null)
				mProgressDialog.setMessage(message);
			return mProgressDialog;
		}
		mProgressDialog = new ProgressDialog(mContext,
				AlertDialog.THEME_TRADITIONAL);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
		return mProgressDialog;
	}

	public void loadDismiss() {
		if (mProgressDialog != null && !mParent.isFinishing())
			mProgressDialog.dismiss();
	}

	protected void intentForResult(Class<?> cls, Bundle data, int requestCode) {
		Intent intent = new Intent(mContext, cls);
		if (data != null)
			intent.putExtras(data);
		startActivityForResult(intent, requestCode);
	}

	protected void intentForResult(Class<?> cls, int requestCode) {
		intentForResult(cls, null, requestCode);
	}

	protected void intentForResult(Class<?> cls) {
		intentForResult(cls, -1);
	}

	protected void intent(Class<?> cls, Bundle data) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtras(data);
		startActivity(intent);
	}

	protected void finishForResult(int resultCode, Bundle data) {
		mParent.setResult(resultCode, new Intent().putExtras(data));
		finish();
	}

	protected void finishForResult(Bundle data) {
		finishForResult(Activity.RESULT_OK, data);
	}

	protected void runOnUIThread(Runnable runnable) {
		mParent.runOnUiThread(runnable);
	}

	/**
	 * Page number used only by getPage and setPage; the subclasses page with their own mPage
	 * fields instead.
	 */
	private int page;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results that carry an intent are handled. A picked city goes into the shared
		// cache, and onRefresh reruns so the label and list follow it. If the extra is missing,
		// the cache becomes null and getCity rebuilds it from the user.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_CODE_ADDRESS:
				City city = (City) data.getSerializableExtra("city");
				Constants.CACHES.city = city;
				onRefresh();
				break;

			default:
				break;
			}
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
