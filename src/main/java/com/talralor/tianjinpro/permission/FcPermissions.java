/*
 * Wraps the support-library permission calls around FcPermissionsCallbacks. requestPermissions
 * answers at once when everything is already held; otherwise it asks the system, showing a
 * rationale first when the system wants one. The activity forwards the system's answer to
 * onRequestPermissionsResult, which splits it into granted and denied lists. After a denial,
 * checkDeniedPermissionsNeverAskAgain can send the user to the app's settings page. The same
 * requestCode travels through every step so the receiver can tell requests apart.
 */
package com.talralor.tianjinpro.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talralor.tianjinpro.permission.impl.FcPermissionsCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions through the support library. Answers go to the activity's
 * FcPermissionsCallbacks with the request code that was used.
 */
public final class FcPermissions {

    private FcPermissions() {
    }

    /**
     * 申请权限：已全部拥有时立即回调 onPermissionsGranted，否则向系统申请
     * （系统认为需要时先显示说明，确定后再申请）。
     *
     * @param activity    实现 FcPermissionsCallbacks 的 activity
     * @param rationale   申请说明
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    public static void requestPermissions(final Activity activity, final String rationale,
                                          final int requestCode, final String... perms) {
        boolean allGranted = true;
        boolean showRationale = false;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // Held permissions never touch the flag; |= keeps it set once any missing
                // permission asks for an explanation.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            }
        }
        // With no perms the loop never runs, so allGranted stays true and the callback gets an
        // empty list. This branch and the direct request run on the caller's thread; only the
        // dialog is moved to the UI thread.
        if (allGranted) {
            ((FcPermissionsCallbacks) activity).onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else if (showRationale) {
            // 网页桥接方法在 JavaBridge 线程调用，对话框须在主线程创建
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable, so OK is the only way out and the request always follows the
                    // rationale.
                    new AlertDialog.Builder(activity)
                            .setMessage(rationale)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, perms, requestCode);
                                }
                            })
                            .create().show();
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    /**
     * 处理系统的申请结果：分为已授予和已拒绝两组，分别回调（空组不回调）。
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, FcPermissionsCallbacks receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays of the same length; when the system
        // interrupts the request both are empty and neither callback fires.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A mixed answer calls both methods with the same requestCode, granted first; e.g. camera
        // granted and storage denied gives onPermissionsGranted([camera]) and then
        // onPermissionsDenied([storage]).
        if (!granted.isEmpty()) {
            receiver.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            receiver.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * 权限被永久拒绝（系统不再询问）时，显示说明对话框，确定按钮打开应用的系统设置页。
     *
     * @return 是否显示了对话框
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String rationale,
                                                              int positiveRes, int negativeRes,
                                                              DialogInterface.OnClickListener negativeListener,
                                                              List<String> denied) {
        for (String perm : denied) {
            // For a denied permission, false here means the system will no longer ask for it, so
            // only the settings page can grant it. Only the first such permission shows a dialog,
            // and the method returns at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's details page in system settings, found by
                                // package name.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeRes, negativeListener)
                        .create().show();
                return true;
            }
        }
        // Returns false when every denied permission can still be asked again, leaving the caller
        // free to request it again.
        return false;
    }
}
