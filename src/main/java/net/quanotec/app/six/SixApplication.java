package net.quanotec.app.six;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.quanotec.app.six.utils.SharedPreUtil;

/**
 * Sets up the shared image loader, with its default unlimited disc cache, and the saved state.
 */
public class SixApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SharedPreUtil.init(this);
	}
}
