/*
 * Reads this app's own PackageInfo to report the version name and to compare a server version
 * number with the installed versionCode.
 */
package com.talralor.tianjinpro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本工具
 */
public class Utils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped in an unchecked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 服务器版本号是否比已安装的versionCode新
     *
     * @param versionNum 服务器返回的版本号
     */
    public static boolean checkUpdate(Context context, String versionNum) {
        // Example: " 12 " trims to 12 and beats versionCode 11; an equal number returns false; a
        // non-numeric string throws NumberFormatException.
        return Integer.parseInt(versionNum.trim()) > getPackageInfo(context).versionCode;
    }
}
