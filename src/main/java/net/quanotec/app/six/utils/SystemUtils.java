/*
 * Opens the phone dialer with a number already filled in.
 */
package net.quanotec.app.six.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

	/**
	 * Opens the dialer on the number.
	 */
	public static void call(Context context, String tel) {
		// ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
		// is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}
}
