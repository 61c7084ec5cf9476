/*
 * Stand-in for Umeng analytics (not served by any registry): events are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d("MobclickAgent", eventId + " " + map);
	}
}
