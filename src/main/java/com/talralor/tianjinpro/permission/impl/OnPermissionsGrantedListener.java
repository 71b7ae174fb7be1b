/*
 * Callback receiving a request code and the list of granted permissions.
 */
package com.talralor.tianjinpro.permission.impl;

import java.util.List;

public interface OnPermissionsGrantedListener {
    void onPermissionsGranted(int requestCode, List<String> perms);
}
