/*
 * Static helpers that convert dp to pixels and read the default display's width or height in
 * pixels through an activity's window manager.
 */
package cn.org.bjca.signet.component.ocr.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * Adding 0.5f before the int cast rounds the product to the nearest integer for non-negative
     * values.
     */
    public static int dpToPx(final Context context, final float dpVal) {
        // For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    //获取屏幕的宽度:像素点
    public static int getScreenWidth(Activity mActivity){

        // A null activity yields 0 instead of throwing.
        if (mActivity == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // New metrics are filled from the default display on every call, and nothing is cached.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    //获取屏幕的高度:像素点
    public static int getScreenHeight(Activity mActivity){

        if (mActivity == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


}
