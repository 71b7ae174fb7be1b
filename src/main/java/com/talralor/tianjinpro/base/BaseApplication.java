/*
 * Holds app-wide state. onCreate sets the instance and a Handler bound to the main looper, and
 * other code posts UI work through that handler from any thread. Both static getters return null
 * until onCreate has run.
 */
package com.talralor.tianjinpro.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Application: keeps the selected certificate's msspID and the logged-in user's token JSON.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Handler mainThreadHandler;

    /**
     * 登录后的token信息(JSON)，退出时清空
     */
    public static String userInfo = "";

    /**
     * 当前选中证书的用户主标识
     */
    private String msspID = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}
