/*
 * Callback receiving a request code and the list of denied permissions.
 */
package com.talralor.tianjinpro.permission.impl;

import java.util.List;

public interface OnPermissionsDeniedListener {
    void onPermissionsDenied(int requestCode, List<String> perms);
}
