/*
 * Stand-in for the Easemob chat UI kit's user helper: shows a chat user's avatar from the group
 * users cache.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.Options;

public class UserUtils {

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		User user = Constants.CACHES.GROUP_USERS.get(username);
		if (user != null && user.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), imageView, Options.getListOptions());
		} else {
			imageView.setImageResource(R.drawable.default_avatar_center);
		}
	}
}
