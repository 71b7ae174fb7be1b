/*
 * Shows toasts through BaseApplication's main-thread handler and application context, so it works
 * from any thread and without an activity once the application has started.
 */
package com.talralor.tianjinpro.utils;

import android.widget.Toast;

import com.talralor.tianjinpro.base.BaseApplication;

/**
 * UI工具
 */
public class UIUtils {

    /**
     * 显示Toast；可在任意线程调用(JS接口方法运行在WebView的后台线程)，总在主线程显示
     */
    public static void showToast(final String msg) {
        BaseApplication.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
