/*
 * Stand-in for the JPush client (not served by any registry): this device has no push registration.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static String getRegistrationID(Context context) {
		return "";
	}
}
