/*
 * Shows a full-width dialog pinned to the bottom of the screen with three buttons from a fixed
 * layout. The two action buttons report WHICH_FIRST or WHICH_SECOND to an OnItemClickListener,
 * passing the view given to show(View), and the cancel button only closes the dialog. Every button
 * click dismisses the dialog after any callback.
 */
package net.quanotec.app.six.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.quanotec.app.six.R;

public class SaveImgDialog extends Dialog {
	public interface OnItemClickListener {

		public void onItemClick(View parent, int which);

	}

	/**
	 * Values passed as which to onItemClick: 1 for the first action button, 2 for the second.
	 */
	public static final int WHICH_FIRST = 1;
	public static final int WHICH_SECOND = 2;

	private OnItemClickListener mClickListener;
	private Button mBtnFirst;
	private Button mBtnSecond;

	public SaveImgDialog(Context context) {
		super(context, R.style.bottom_menu);
		init(context);
	}

	private void init(Context context) {
		setContentView(getDefView(context));
	}

	private View getDefView(Context context) {
		View contentView = View.inflate(context, R.layout.view_clear_recode_dialog, null);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button's id matches no case, so it skips the listener and only
				// reaches dismiss().
				switch (v.getId()) {
					case R.id.btn_clear_recode:
						if(mClickListener != null) {
							// mParent is null if the dialog was opened with show() rather than
							// show(View).
							mClickListener.onItemClick(mParent, WHICH_FIRST);
						}
						break;
					case R.id.btn_forword:
						if(mClickListener != null) {
							mClickListener.onItemClick(mParent, WHICH_SECOND);
						}
						break;
				}
				// Runs for all three buttons, after the listener has returned.
				dismiss();
			}
		};
		
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listener);

		mBtnFirst = (Button) contentView.findViewById(R.id.btn_clear_recode);
		mBtnFirst.setOnClickListener(listener);

		mBtnSecond = (Button) contentView.findViewById(R.id.btn_forword);
		mBtnSecond.setOnClickListener(listener);

		return contentView;
	}

	public void setFirstBtnText(int resid) {
		setFirstBtnText(getContext().getString(resid));
	}

	public void setFirstBtnText(String text) {
		if(mBtnFirst != null)
			mBtnFirst.setText(text);
	}

	private View mParent;

	/**
	 * Keeps the anchor view so click callbacks can hand it back to the listener.
	 */
	public void show(View parent) {
		mParent = parent;
		show();
	}

	@Override
	public void show() {
		// Width and bottom gravity are set on every show, before super.show(), so the dialog
		// always spans the screen width at the bottom.
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(layoutParams);
		super.show();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mClickListener = l;
	}
}
