package net.quanotec.app.six.utils;

import android.view.View;

public class Utils {

	/**
	 * Measures the view without constraints and returns {width, height}.
	 */
	public static int[] getWidgetWidthAndHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
