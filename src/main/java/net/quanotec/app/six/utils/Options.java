package net.quanotec.app.six.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.quanotec.app.six.R;

/**
 * Display options of the shared image loader: cached in memory and on disc, with default_image
 * while loading and on failure.
 */
public class Options {

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true);
	}

	public static DisplayImageOptions getListOptions() {
		return builder().build();
	}

	/**
	 * Rounds the image's corners with the given radius in pixels.
	 */
	public static DisplayImageOptions getCircleOptions(int radiusPx) {
		return builder().displayer(new RoundedBitmapDisplayer(radiusPx)).build();
	}
}
