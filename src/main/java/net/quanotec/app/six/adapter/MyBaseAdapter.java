/*
 * Holds an adapter's backing list and host Activity. It offers list edits that refresh the view,
 * toasts, one reused progress dialog, and helpers that start or finish activities. Subclasses read
 * mData, mContext and mImageLoader directly. Every list change ends in notifyDataSetChanged so the
 * bound view redraws.
 */
package net.quanotec.app.six.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> mData;
	protected Context mContext;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected Activity mParent;
	private ProgressDialog mProgressDialog;

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException here;
	 * mContext and mParent are then the same object.
	 */
	public MyBaseAdapter(Context context, List<T> list) {
		mContext = context;
		mData = list;
		mParent = (Activity) context;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to
	 * that list show up here; null is ignored.
	 */
	public void update(List<T> list) {
		if (list != null) {
			mData = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends into the current list object, which may be the caller's own list; null is ignored.
	 */
	public void add(List<T> list) {
		if (list != null) {
			mData.addAll(list);
			notifyDataSetChanged();
		}
	}

	protected String getString(int id) {
		return mParent.getString(id);
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range location throws IndexOutOfBoundsException from List.remove.
	 */
	public void delete(int location) {
		mData.remove(location);
		notifyDataSetChanged();
	}

	public T get(int location) {
		return mData.get(location);
	}

	public List<T> get() {
		return mData;
	}

	protected void intent(Class<?> cla) {
		mContext.startActivity(new Intent(mContext, cla));
	}

	public void showText(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * While the last dialog is still showing, only its message changes; otherwise a new spinner
	 * dialog is made that a touch outside does not cancel, so at most one dialog from this adapter
	 * is visible.
	 */
	@SuppressLint("InlinedApi")
	public ProgressDialog showLoad(String message) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
		} else {
			mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	/**
	 * The reference is kept after dismiss; the next showLoad sees it is no longer showing and
	 * builds a new dialog.
	 */
	public void loadDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	protected void intentForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mParent.startActivityForResult(intent, requestCode);
	}

	protected void intentForResult(Class<?> cls, int requestCode) {
		intentForResult(cls, null, requestCode);
	}

	/**
	 * Passes -1, and a negative request code means startActivityForResult delivers no result.
	 */
	protected void intentForResult(Class<?> cls) {
		intentForResult(cls, -1);
	}

	/**
	 * Unlike intentForResult, the bundle is not checked here, so callers must pass a non-null one.
	 */
	protected void intent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtras(bundle);
		mParent.startActivity(intent);
	}

	/**
	 * The result is set before finish so that it reaches the calling activity.
	 */
	protected void finishForResult(int resultCode, Bundle bundle) {
		mParent.setResult(resultCode, new Intent().putExtras(bundle));
		finish();
	}

	protected void finish() {
		mParent.finish();
	}

	protected void finishForResult(Bundle bundle) {
		finishForResult(Activity.RESULT_OK, bundle);
	}

	protected void RunOnUiThread(Runnable action) {
		mParent.runOnUiThread(action);
	}
}
