/*
 * Offers an app update and installs it. Builder-style setters fill the fields, then show()
 * displays a non-cancelable dialog. Its update button only dismisses the dialog and asks for
 * storage permission with REQUEST_STORAGE. The host activity's onPermissionsGranted must then call
 * download() on this same object. download() fetches the file on a new thread and posts progress
 * and the outcome to the main thread. It then opens the installer, or deletes the file and shows a
 * toast. context must be an Activity implementing FcPermissionsCallbacks, because show() casts it.
 */
package com.talralor.tianjinpro.utils.update.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.permission.FcPermissions;
import com.talralor.tianjinpro.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新对话框：显示新版本信息，"立即更新"先申请存储权限（结果回到 activity 的
 * onPermissionsGranted，由它调用 download()），下载完成后打开系统安装界面。
 */
public class UpdateDialog {
    /**
     * 存储权限请求码
     */
    private static final int REQUEST_STORAGE = 9528;
    /**
     * Must match the FileProvider authority declared for this app; otherwise getUriForFile throws.
     */
    private static final String AUTHORITY = "com.talralor.tianjinpro.fileprovider";

    private Context context;
    private String appName;
    private int iconResId;
    private String updateDesc;
    private String versionName;
    private String downloadUrl;
    private boolean showProgress;
    /**
     * Name of the file created in the app's external Download directory; it must be set before
     * download().
     */
    private String fileName;
    private AlertDialog dialog;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public UpdateDialog setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public UpdateDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public UpdateDialog setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
        return this;
    }

    /**
     * @param versionName 当前安装的版本
     */
    public UpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateDialog setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public UpdateDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        ((ImageView) view.findViewById(R.id.icon_iv)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.app_name_tv)).setText(appName);
        ((TextView) view.findViewById(R.id.version_tv)).setText("当前版本：" + versionName);
        ((TextView) view.findViewById(R.id.desc_tv)).setText(updateDesc);
        // Not cancelable, so only the two buttons close it.
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        view.findViewById(R.id.update_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request, since the permission result goes back to the
                // activity and not to this dialog.
                dialog.dismiss();
                FcPermissions.requestPermissions((Activity) context, context.getString(R.string.prompt_request),
                        REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 在后台线程下载安装包到应用外部存储的 Download 目录，完成后打开安装界面。
     */
    public void download() {
        // The path is fixed before the thread starts, so the success and failure branches refer to
        // the same file.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        final Handler handler = BaseApplication.getMainThreadHandler();
        // null when progress display is off; every later use checks for null.
        final ProgressDialog progressDialog = showProgress ? new ProgressDialog(context) : null;
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载...");
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Only HTTP 200 counts as success; any other status leaves ok false, so the
                    // failure branch runs.
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the length is unknown; percent then
                        // stays 0 throughout.
                        long total = conn.getContentLength();
                        long done = 0;
                        int shown = 0;
                        // try-with-resources closes both streams before ok is set, so the file is
                        // complete by the time install runs.
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                // Example: total 4,000,000 and done 1,000,000 gives 25; long
                                // arithmetic keeps done*100 from overflowing for files over about
                                // 21 MB.
                                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                                // Posting only when the percent changes caps UI updates at about
                                // 101, instead of one per 8 KB read.
                                if (progressDialog != null && percent != shown) {
                                    shown = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setProgress(percent);
                                        }
                                    });
                                }
                            }
                        }
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any exception, including a bad URL or an I/O error, counts as a failed
                    // download.
                    ok = false;
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final values.
                final boolean success = ok;
                // Dismissing the dialog and starting the installer touch UI, so they run on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (success) {
                            install(file);
                        } else {
                            // Removes a partial file; if nothing was written, the call just
                            // returns false.
                            file.delete();
                            UIUtils.showToast("下载失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 打开系统安装界面，通过 FileProvider 授予读取权限。
     */
    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts the installer in
        // its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
