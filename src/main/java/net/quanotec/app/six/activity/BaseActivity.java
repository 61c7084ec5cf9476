/*
 * Base of the app's screens. onCreate keeps the context, the input method manager and the screen
 * width, and registers the activity in Constants.CACHES.ACTIVITY_MAP under its toString key;
 * onDestroy removes that entry. Subclasses call setContentView, which binds the title bar views
 * and only then calls initView, initDatas and initListener, so those hooks can rely on the layout.
 * It also provides toasts, a helper that starts an activity for a result, category loading into
 * the shared cache, and a not-logged-in dialog.
 */
package net.quanotec.app.six.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.dialog.EmptyDialog;
import net.quanotec.app.six.entity.Category;
import net.quanotec.utils.exception.HttpException;

/**
 * Activity基类<br>
 * setContentView finds the title bar (iv_left, iv_right, tv_title), then runs initView, initDatas
 * and initListener, as BaseFragment.init does. Each activity is kept in
 * Constants.CACHES.ACTIVITY_MAP while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context mContext;
	/**
	 * getClass returns the runtime class, so this is the concrete subclass's name.
	 */
	protected String mTag = getClass().getSimpleName();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Width in pixels of the default display, set in onCreate.
	 */
	protected int mScreenWidth;
	protected InputMethodManager inputMethodManager;
	protected ImageView mIvLeft;
	protected ImageView mIvRight;
	protected TextView mTvTitle;

	public abstract void initView();

	public abstract void initDatas();

	public abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		mScreenWidth = size.x;
		// The same toString key is used again in onDestroy to remove the entry.
		Constants.CACHES.ACTIVITY_MAP.put(toString(), this);
	}

	@Override
	protected void onDestroy() {
		Constants.CACHES.ACTIVITY_MAP.remove(toString());
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mIvLeft = (ImageView) findViewById(R.id.iv_left);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		// The hooks run inside this call, after the title bar views are bound. mContext and
		// mScreenWidth are already set because subclasses call super.onCreate before
		// setContentView.
		initView();
		initDatas();
		initListener();
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// mTvTitle is null before setContentView or when the layout has no tv_title; then only the
		// window title changes.
		if (mTvTitle != null) {
			mTvTitle.setText(titleId);
		}
	}

	/**
	 * Shows the title bar's back button, which closes this screen.
	 */
	protected void showBack() {
		// mIvLeft is set only in setContentView, so this must run after it, as it does when called
		// from initView.
		mIvLeft.setImageResource(R.drawable.back);
		mIvLeft.setVisibility(View.VISIBLE);
		mIvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showText(int id) {
		showText(getString(id));
	}

	/**
	 * A null bundle starts the activity with no extras.
	 */
	protected void intentForResult(Class<?> cls, Bundle data, int requestCode) {
		Intent intent = new Intent(mContext, cls);
		if (data != null)
			intent.putExtras(data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Loads the categories into Constants.CACHES.CATEGORY_LIST, then runs done, on failure too.
	 */
	protected void loadCategories(final Runnable done) {
		API<List<Category>> api = new API<List<Category>>(this) {
			@Override
			public void success(List<Category> categories) {
				// Clearing before adding keeps the shared list free of duplicates when the
				// categories are loaded more than once.
				Constants.CACHES.CATEGORY_LIST.clear();
				Constants.CACHES.CATEGORY_LIST.addAll(categories);
				done.run();
			}

			@Override
			public void failure(HttpException e, String msg) {
				// done runs on failure too, so a waiting screen still goes on; the cached list
				// then stays as it was and may be empty.
				done.run();
			}
		};
		// The Gson TypeToken carries the generic List<Category> type, which Category.class alone
		// cannot express.
		api.request(Constants.ACTION.LIST, Category.class.getSimpleName(), 0, null,
				new TypeToken<List<Category>>() {
				}.getType());
	}

	/**
	 * Tells that no user is logged in: ok opens the login and closes this screen, no closes it.
	 */
	public void showLogoutDialog() {
		new EmptyDialog(this, R.layout.dialog_empty, getString(R.string.tip),
				getString(R.string.not_login), getString(R.string.go_login),
				getString(R.string.cancel)) {
			@Override
			public void ok() {
				dismiss();
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
			}

			@Override
			public void no() {
				dismiss();
				finish();
			}
		};
	}
}
