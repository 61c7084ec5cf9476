/*
 * Wraps the shared Universal Image Loader instance: displayImage binds a URL to an ImageView,
 * getImage reads only the disc cache, and loadImage downloads in the background and forwards
 * failure and completion to an OnImageLoaderListner. That listener lives in one field read by the
 * single imageLoadingListener, so each loadImage or setOnImageLoaderListner call replaces it for
 * every load started through this instance.
 */
package net.quanotec.app.six.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;


public class ImageLoaderUtil {

	private Context mContext;

	/**
	 * ImageLoader.getInstance returns a process-wide singleton, which must be initialised with a
	 * configuration before use.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	private OnImageLoaderListner onImageLoaderListner;

	public void loadImage(String url, DisplayImageOptions options, OnImageLoaderListner onImageLoaderListner) {
		this.onImageLoaderListner = onImageLoaderListner;
		// Passes imageLoadingListener rather than the caller's listener, so results are routed
		// through the field set just above.
		imageLoader.loadImage(url, options, imageLoadingListener);
	}

	public void displayImage(String url, ImageView img, DisplayImageOptions options) {
		imageLoader.displayImage(url, img, options);
	}

	/**
	 * Looks only in the disc cache and never downloads. A missing or undecodable file yields null.
	 */
	public Drawable getImage(String url) {
		Drawable bitmapDrawable = null;
		File file = imageLoader.getDiscCache().get(url);
		if (file.exists()) {
			bitmapDrawable = Drawable.createFromPath(file.getPath());
		}
		return bitmapDrawable;
	}

	public ImageLoaderUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Start and cancel events are ignored; only failure and completion are forwarded, and only
	 * while a listener is set.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (onImageLoaderListner != null)
				onImageLoaderListner.onLoadFailure(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (onImageLoaderListner != null)
				onImageLoaderListner.onLoadComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public void setOnImageLoaderListner(OnImageLoaderListner onImageLoaderListner) {
		this.onImageLoaderListner = onImageLoaderListner;
	}

	/**
	 * This class never calls onLoading; it calls only onLoadFailure and onLoadComplete.
	 */
	public interface OnImageLoaderListner {
		public void onLoading();

		public void onLoadFailure(String imageUri, View view, FailReason failReason);

		public void onLoadComplete(String imageUri, View view, Bitmap loadedImage);
	}
}
