/*
 * Stand-in for the banner widget's view factory (the library is not served): makes one carousel
 * page, an ImageView whose picture Universal Image Loader loads from the url.
 */
package com.banner.cycle.view.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
