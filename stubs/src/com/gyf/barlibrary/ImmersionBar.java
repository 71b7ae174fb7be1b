// Stand-in for the ImmersionBar status bar library (com.gyf.barlibrary): only the chained calls
// BaseActivity makes. init() applies the status bar colour, the dark status bar font, fitting the
// content to the system windows and the soft-input mode to the activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private boolean fitsSystemWindows;
    private int statusBarColorRes;
    private boolean darkFont;
    private boolean keyboardEnable;
    private int keyboardMode;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /** @param colorRes colour resource of the status bar */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColorRes = colorRes;
        return this;
    }

    /** @param alpha how much the real library darkens the bar where the font cannot be dark; unused here */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** @param mode a WindowManager.LayoutParams.SOFT_INPUT_* mode, used when the keyboard is enabled */
    public ImmersionBar keyboardMode(int mode) {
        keyboardMode = mode;
        return this;
    }

    /** Applies the settings to the window; works before the activity's onCreate. */
    public void init() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // With no colour resource set, this stub paints the status bar black, while the real
        // ImmersionBar leaves the status bar transparent by default.
        int color = statusBarColorRes != 0 ? activity.getResources().getColor(statusBarColorRes) : Color.BLACK;
        int flags = decor.getSystemUiVisibility();
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        decor.findViewById(android.R.id.content).setFitsSystemWindows(fitsSystemWindows);
        // The real ImmersionBar's keyboardEnable also watches the layout and pads the content so a
        // field stays above the soft keyboard, but this stub only sets the soft-input mode.
        if (keyboardEnable) {
            window.setSoftInputMode(keyboardMode);
        }
    }

    /** Lets go of the activity. */
    public void destroy() {
        activity = null;
    }
}
