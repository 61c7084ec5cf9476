/*
 * Builds an AlertDialog, shows it, then swaps its window content for the given layout and fills
 * the title, message, ok and no text views found there by fixed ids. Subclasses supply ok() and
 * no(), which clicks on the matching text views call. The dialog is already on screen once the
 * constructor returns; callers close it through dismiss().
 */
package net.quanotec.app.six.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.quanotec.app.six.R;

/**
 * 空AlerDialog,去除alert,直接获取到ok,no和其他控件
 * **/
public abstract class EmptyDialog {
	TextView titleView;
	TextView messageView;
	TextView noView;
	TextView okView;
	AlertDialog ad;
	Context context;

	public EmptyDialog(Context context, int layout, String title,
			String message, String ok, String no) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Touching outside does not close the dialog unless setCanceledOnTouchOutside(true) is
		// called later.
		ad.setCanceledOnTouchOutside(false);
		// show() runs before setContentView so the custom layout replaces the content the
		// AlertDialog sets up when first shown.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(layout);
		// The layout must hold all four ids, since each view gets setText right below.
		titleView = (TextView) window.findViewById(R.id.tv_title);
		messageView = (TextView) window.findViewById(R.id.tv_message);
		noView = (TextView) window.findViewById(R.id.tv_no);
		okView = (TextView) window.findViewById(R.id.tv_ok);
		titleView.setText(title);
		messageView.setText(message);
		okView.setText(ok);
		noView.setText(no);
		initListener();
	}

	/**
	 * Neither listener closes the dialog, so ok() and no() must call dismiss() themselves when it
	 * should close.
	 */
	private void initListener() {
		noView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				no();
			}
		});
		okView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ok();
			}
		});
	}

	public abstract void ok();

	public abstract void no();

	public void setCanceledOnTouchOutside(final boolean isCancel) {
		ad.setCanceledOnTouchOutside(isCancel);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
