package com.talralor.tianjinpro.permission.impl;

import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Interface for callbacks when a user accepts permissions.  Contains callbacks for the results of permission requests.
 */
public interface FcPermissionsCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     *
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    void onPermissionsDenied(int requestCode, List<String> perms);

    /**
     *
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    void onPermissionsGranted(int requestCode, List<String> perms);
}
