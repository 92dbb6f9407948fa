/*
 * Static display helper for sizing image views.
 */
package com.belnotra.androidhurricanesapp.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Utils {

    /** Sizes the image to the screen's width at a 16:9 aspect ratio. */
    public static void setImageAspectRatio(Activity activity, ImageView imageView) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = metrics.widthPixels;
        // Multiplying before dividing keeps precision; for example, 1080 px wide gives 1080 * 9 /
        // 16 = 607 px, with the integer division dropping the .5.
        params.height = metrics.widthPixels * 9 / 16;
        imageView.setLayoutParams(params);
    }
}
