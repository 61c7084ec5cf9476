/*
 * Abstract wrapper around a full-screen PopupWindow. It places an inner panel (wrap_pop) next to
 * an anchor view, chooses whether it appears above or below, and shows the matching arrow image.
 * The constructor casts the context to Activity, reads the screen size, and sets up the window.
 * setContentView binds the optional wrap_pop, up, down and parent_pop views. Each show call first
 * runs initListener with the shared click listener, so subclasses can attach it to their own
 * buttons. That listener dismisses the popup when outside touch is on and then calls the onClick
 * hook. Helpers for a progress dialog, toasts and activity starts use the same Activity context.
 */
package net.quanotec.app.six.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import net.quanotec.app.six.R;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Utils;

public abstract class BasePopup {
	public static final int STYLE_HAVE_ARROWS = 1;
	public static final int STYLE_NONE_ARROWS = 0;
	/**
	 * Either STYLE_HAVE_ARROWS or STYLE_NONE_ARROWS. It decides whether spotting shows an arrow
	 * and how the below-anchor offset is computed.
	 */
	private int mStyle = STYLE_HAVE_ARROWS;
	private PopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * 10dp in pixels, added to the above-anchor position and taken from the anchor height in the
	 * below position, so the panel overlaps the anchor slightly.
	 */
	private int mDip2pxUp;
	private View mContentView;
	private boolean mTouchable = true;
	private int mAnimationStyle = R.style.anim_popwin;
	private LinearLayout mWrapView;
	private ImageView mIvUp;
	private ImageView mIvDown;
	/**
	 * 50dp in pixels. If the computed top of the panel above the anchor is not greater than this,
	 * the panel is placed below the anchor instead.
	 */
	private int mTitleHeight;
	private OnDismissListener mOnDismissListener;
	private View mView;
	private FrameLayout mParentView;
	private ProgressDialog mProgressDialog;
	/**
	 * Screen size in pixels, read once in the constructor and used to keep the panel from running
	 * past the right edge.
	 */
	public int SREEN_WIDTH;
	public int SREEN_HEIGHT;
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (mOnDismissListener != null) {
				mOnDismissListener.onDismiss();
			}
		}
	};

	/**
	 * When outside touch is on, the popup is dismissed before the subclass onClick runs. When it
	 * is off, clicks reach onClick without closing the popup.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPopupWindow != null) {
				if (mTouchable) {
					mPopupWindow.dismiss();
				}
				BasePopup.this.onClick(v);

			}
		}

	};

	@SuppressLint("NewApi")
	public BasePopup(Context context) {
		mContext = context;
		mPopupWindow = new PopupWindow(context);
		// The window fills the screen, and wrap_pop is placed inside it with setX and setY rather
		// than by moving the window.
		mPopupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(mAnimationStyle);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(mTouchable);
		mPopupWindow.setOnDismissListener(mDismissListener);
		mDip2pxUp = DisplayUtil.dip2px(mContext, 10);
		mTitleHeight = DisplayUtil.dip2px(mContext, 50);
		// The context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		SREEN_WIDTH = point.x;
		SREEN_HEIGHT = point.y;
	}

	public void setAnimationStyle(int animationStyle) {
		mAnimationStyle = animationStyle;
		mPopupWindow.setAnimationStyle(mAnimationStyle);
	}

	public void setStyle(int style) {
		mStyle = style;
	}

	public void setOutsideTouchable(boolean touchable) {
		mTouchable = touchable;
		mPopupWindow.setOutsideTouchable(mTouchable);
	}

	public void setInputMethodMode(int mode) {
		mPopupWindow.setInputMethodMode(mode);
	}

	public void setSoftInputMode(int mode) {
		mPopupWindow.setSoftInputMode(mode);
	}

	/**
	 * Hook called at the start of every show method with mClickListener. Subclasses override it to
	 * attach that listener to their views.
	 */
	public void initListener(OnClickListener clickListener) {
	}

	/**
	 * A null argument is ignored, so an existing listener cannot be cleared this way.
	 */
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		if (onDismissListener != null) {
			mOnDismissListener = onDismissListener;
		}
	}

	/**
	 * -1 means no fixed direction. showAtLocation and spotting then choose above or below by
	 * comparing against mTitleHeight.
	 */
	private int DIRECTION = -1;

	public void setDirection(int direction) {
		DIRECTION = direction;
	}

	public View getContentView() {
		return mContentView;
	}

	public BasePopup setContentView(int resource) {
		// Inflated with a null root, so the layout's own root view is not attached to any parent.
		mContentView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				resource, null, false);
		return setContentView(mContentView);
	}

	/**
	 * Each lookup may return null if the layout lacks that id. Without wrap_pop, showAtLocation
	 * never shows the window.
	 */
	public BasePopup setContentView(View contentView) {
		if (contentView != null) {
			mContentView = contentView;
			mPopupWindow.setContentView(contentView);
			mWrapView = (LinearLayout) contentView
					.findViewById(R.id.wrap_pop);
			mIvUp = (ImageView) contentView
					.findViewById(R.id.up);
			mIvDown = (ImageView) contentView
					.findViewById(R.id.down);
			mParentView = (FrameLayout) contentView
					.findViewById(R.id.parent_pop);
			if (mParentView != null) {
				mParentView.setOnClickListener(mClickListener);
			}
		}
		return this;
	}

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public ProgressDialog showLoad(int res) {
		return showLoad(getString(res));
	}

	@SuppressLint("InlinedApi")
	public ProgressDialog showLoad(String message) {
		// A dialog that is already showing is reused with its message updated. Otherwise a new
		// non-cancelable spinner dialog is created and shown.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.setMessage(message);
		else {
			mProgressDialog = new ProgressDialog(mContext,
					ProgressDialog.THEME_TRADITIONAL);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	public void loadDismiss() {
		// Dismissal is skipped while the activity is finishing.
		if (mProgressDialog != null && !((Activity) mContext).isFinishing())
			mProgressDialog.dismiss();
	}

	@SuppressLint("NewApi")
	public void showAtLocation(final View parent, final int gravity, int x, int y) {
		initListener(mClickListener);
		Log.d("api", "hhhhhhhh" + parent.getHeight());
		if (mPopupWindow != null && parent != null) {
			mView = parent;
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			if (mWrapView != null) {
				// x and y are taken in dp and turned into pixels here. In the below-anchor
				// positions a positive y moves the panel up, because it is subtracted.
				x = DisplayUtil.dip2px(mContext, x);
				y = DisplayUtil.dip2px(mContext, y);
				if (mIvDown != null) {
					mIvDown.setVisibility(View.GONE);
				}
				int height = parent.getHeight() - mDip2pxUp;
				// Keeps the panel on screen at the right edge. For example, with a 1080 px screen,
				// an anchor at x 900 and a panel 300 px wide, X becomes 780.
				int X = location[0] + x;
				int measuredWidth = Utils.getWidgetWidthAndHeight(mWrapView)[0];
				if (X + measuredWidth > SREEN_WIDTH) {
					X = SREEN_WIDTH - measuredWidth;
				}
				mWrapView.setX(X);
				// spotting uses only location and overwrites its Y argument, so Y is the anchor
				// top minus the panel height plus mDip2pxUp. Each call also resets the arrow
				// visibility.
				int Y = spotting(location, spotting(location, spotting(location, 0)));
				if (DIRECTION == DIRECTION_DOWN) {
					mWrapView.setY(location[1] + height - y);
				} else if (DIRECTION == DIRECTION_UP) {
					mWrapView.setY(Y + y);
				} else {
					// Example with mDip2pxUp 30 px and mTitleHeight 150 px: an anchor top at 400
					// and a 200 px panel give Y 230, which is above 150, so the panel goes above.
					// An anchor top at 100 gives Y -70, so it goes below.
					if (mStyle == STYLE_HAVE_ARROWS) {
						mWrapView.setY(Y > mTitleHeight ? Y + y : location[1]
								+ height - y);
					} else {
						mWrapView.setY(Y > mTitleHeight ? Y + y : location[1]
								+ parent.getHeight() + y);
					}
				}
				// The window is shown from the anchor's message queue at 0,0, because the panel
				// offset has already been set on wrap_pop.
				parent.post(new Runnable() {
					@Override
					public void run() {
						mPopupWindow.showAtLocation(parent, gravity, 0, 0);
					}
				});
			}
		}
	}

	/**
	 * Returns the top position for placing the panel above the anchor and picks the arrow: the
	 * down arrow when the panel sits above, the up arrow when below. Both mIvUp and mIvDown must
	 * exist.
	 */
	private int spotting(int[] location, int Y) {
		Y = location[1] - Utils.getWidgetWidthAndHeight(mWrapView)[1]
				+ mDip2pxUp;
		if (mStyle == STYLE_NONE_ARROWS) {
			mIvUp.setVisibility(View.GONE);
			mIvDown.setVisibility(View.GONE);
			// measure(0, 0) passes UNSPECIFIED specs, so the height is the panel's natural height.
			// Without arrows, no mDip2pxUp overlap is added.
			mWrapView.measure(0, 0);
			int h = mWrapView.getMeasuredHeight();
			Y = location[1] - h;
		} else if (DIRECTION == DIRECTION_DOWN) {
			mIvUp.setVisibility(View.VISIBLE);
			mIvDown.setVisibility(View.GONE);
		} else if (DIRECTION == DIRECTION_UP) {
			mIvUp.setVisibility(View.GONE);
			mIvDown.setVisibility(View.VISIBLE);
		} else
		// 判断向上还是向下显示
		if (Y > mTitleHeight) {
			mIvUp.setVisibility(View.GONE);
			mIvDown.setVisibility(View.VISIBLE);
		} else {
			mIvUp.setVisibility(View.VISIBLE);
			mIvDown.setVisibility(View.GONE);
		}
		return Y;
	}

	public void showAtLocation(View parent, int x, int y) {
		showAtLocation(parent, Gravity.CENTER, x, y);
	}

	public void showAtLocation(View parent) {
		showAtLocation(parent, 0, 0);
	}

	/**
	 * Centers the popup on screen without positioning wrap_pop. The window is shown from the
	 * anchor's queue, as in the other show methods.
	 */
	public void show(final View anchor) {
		initListener(mClickListener);
		if (mPopupWindow != null && anchor != null) {
			mView = anchor;
			anchor.post(new Runnable() {
				@Override
				public void run() {
					mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
				}
			});
		}
	}

	public void showAsDropDown(final View anchor, final int xoff,
			final int yoff, final int gravity) {
		initListener(mClickListener);
		if (mPopupWindow != null && anchor != null) {
			mView = anchor;
			anchor.post(new Runnable() {
				@Override
				public void run() {
					// Drops down from the anchor with the given pixel offsets. The gravity
					// argument is not passed to the PopupWindow.
					mPopupWindow.showAsDropDown(anchor, xoff, yoff);
				}
			});
		}
	}

	public void showAsDropDown(final View anchor, int xoff, int yoff) {
		if (anchor != null)
			showAsDropDown(anchor, xoff, yoff, Gravity.CENTER);
	}

	public void showDropDown(final View anchor) {
		if (anchor != null)
			showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Lets subclasses attach the dismiss-then-onClick listener to views outside initListener.
	 */
	public OnClickListener getClick() {
		return mClickListener;
	}

	/**
	 * Subclass hook, reached only through mClickListener after the optional dismiss.
	 */
	public void onClick(View v) {
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public Activity getActivity() {
		return (Activity) mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public View getParent() {
		return mView;
	}

	public void setParent(View parent) {
		mView = parent;
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Starts the activity only if the host is not finishing, so no launch is made from an activity
	 * being torn down.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		// 判断activity是不是finish的
		if (!getActivity().isFinishing())
			((Activity) getContext()).startActivityForResult(intent,
					requestCode);
	}

	@SuppressLint("NewApi")
	public void startActivity(Intent intent, Bundle options) {
		// 判断activity是不是finish的
		if (!getActivity().isFinishing())
			((Activity) getContext()).startActivity(intent, options);
	}

	public void startActivity(Intent intent) {
		// 判断activity是不是finish的
		if (!getActivity().isFinishing())
			((Activity) getContext()).startActivity(intent);
	}

	public String getText(TextView textView) {
		return textView.getText().toString();
	}
}
