/*
 * Supplies images to Html.fromHtml. It returns a disc-cached image when one exists; otherwise it
 * starts a background download, passes the caller's listener to ImageLoaderUtil, and returns the
 * default image so the text can be drawn now and redrawn when the listener reports completion.
 */
package net.quanotec.app.six.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import net.quanotec.app.six.R;

public class ImageGetter implements Html.ImageGetter {

    private Context context;
    private ImageLoaderUtil imageLoaderUtil;

    private ImageLoaderUtil.OnImageLoaderListner onImageLoaderListner;

    public ImageGetter(Context context, ImageLoaderUtil.OnImageLoaderListner onImageLoaderListner) {
        this.context = context;
        imageLoaderUtil = new ImageLoaderUtil(context);

        this.onImageLoaderListner = onImageLoaderListner;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable;
        if (source == null) {
            drawable = context.getResources().getDrawable(R.drawable.default_image);
        } else {
            drawable = imageLoaderUtil.getImage(source);

			if (drawable == null) {
				Log.e("api", "1");
				imageLoaderUtil.loadImage(source, Options.getListOptions(), onImageLoaderListner);
				drawable = context.getResources().getDrawable(R.drawable.default_image);
			}
			// Setting the bounds to the intrinsic size makes the image show at its natural size
			// inside the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        }
        return drawable;
    }
}
