/*
 * Loads a drawable resource and sets its bounds to its own minimum width and height, so it can be
 * drawn without further sizing.
 */
package net.quanotec.app.six.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ViewDrawable {
	/**设置图片*/
	public static Drawable getDrawable(Context context,int id) {
		Resources res=context.getResources();
		Drawable drawable = res.getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
		
	}
}
