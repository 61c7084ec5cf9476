/*
 * Stand-in for ShareSDK's entry point: no sign-in service is reached.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
		Log.d("ShareSDK", "stand-in initialized");
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
