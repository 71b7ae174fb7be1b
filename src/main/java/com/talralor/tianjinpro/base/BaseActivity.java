/*
 * Abstract base for the app's activities. Before the layout is set, it configures ImmersionBar for
 * a white status bar with dark icons and resizing around the soft keyboard, then inflates the
 * subclass layout and calls initGui, initData and initAction in that order. A static field tracks
 * the activity that is currently resumed, and getForegroundActivity reads it. Each instance owns
 * one lazily created progress dialog: showLoading shows it, hideLoading hides it, and onDestroy
 * dismisses it again before releasing ImmersionBar.
 */
package com.talralor.tianjinpro.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.ImmersionBar;
import com.talralor.tianjinpro.R;

public abstract class BaseActivity extends  FragmentActivity {
    public Context mContext = this;

    /**
     * 当前所在activity。
     */
    private static BaseActivity ForegroundActivity = null;
    protected abstract int getContentLayout();
    protected abstract void initGui();
    protected abstract void initAction();
    protected abstract void initData();
    protected ImmersionBar mImmersionBar;
    public Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init();
        super.onCreate(savedInstanceState);
        // Kept so the init hooks can read restored state; it is null on a first launch.
        bundle=savedInstanceState;
        // A layout id of 0 skips setContentView, leaving the subclass to supply its own view.
        if (getContentLayout() != 0)
            setContentView(getContentLayout());

        // Runs after the content view is set, so views can be looked up here; data is loaded
        // before listeners are attached.
        initGui();
        initData();
        initAction();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so callers never get an activity that is no longer
        // in front.
        ForegroundActivity = this;
    }
    @Override
    protected void onPause() {
        // An activity left in landscape is switched back to portrait as it pauses.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Cleared only if it still points here, so another activity that has already taken the
        // field is left in place.
        if (ForegroundActivity == this)
            ForegroundActivity = null;

        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the window goes away.
        hideLoading();
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    /**
     * Null between one activity's pause and the next one's resume, and before any activity has
     * resumed.
     */
    public static BaseActivity getForegroundActivity() {
        return ForegroundActivity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private ProgressDialog mDialog;

    /**
     * 显示加载中
     *
     * @param msg
     */
    public void showLoading(String msg) {
        // One dialog per activity, created on the first call and reused afterwards.
        if (mDialog == null)
            mDialog = new ProgressDialog(this);
        // A null message creates the dialog but shows nothing.
        if (msg == null)
            return;
        mDialog.setMessage(msg);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // Not shown on a finishing activity, whose window may already be going away.
        if (!isFinishing())
            mDialog.show();
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
