/*
 * Runs the login screen for certificates held by the Signet SDK. On creation it checks for an app
 * update and, if the device holds no certificate user, offers to recover one. Each resume rereads
 * the stored users, selects one and publishes its msspID through BaseApplication, where the login
 * calls read it. Button login fetches a signId from the server, has the SDK sign it, exchanges the
 * resulting job id for a token and opens MainActivity for a result; scan login first asks for the
 * camera permission. Revocation-type error codes from either flow, or a revocation result from
 * MainActivity, offer to delete the certificates.
 */
package com.talralor.tianjinpro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;

import com.talralor.tianjinpro.MainActivity;
import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.adapter.AlertTextAdapter;
import com.talralor.tianjinpro.base.BaseActivity;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.bean.SignEntity;
import com.talralor.tianjinpro.bean.SignRequestEntity;
import com.talralor.tianjinpro.bean.TokenEntity;
import com.talralor.tianjinpro.bean.UpdateApkEntity;
import com.talralor.tianjinpro.http.OkHttpClientManager;
import com.talralor.tianjinpro.permission.FcPermissions;
import com.talralor.tianjinpro.permission.impl.FcPermissionsCallbacks;
import com.talralor.tianjinpro.utils.ConstantUtils;
import com.talralor.tianjinpro.utils.GsonUtil;
import com.talralor.tianjinpro.utils.UIUtils;
import com.talralor.tianjinpro.utils.Utils;
import com.talralor.tianjinpro.utils.update.dialog.UpdateDialog;
import com.talralor.tianjinpro.view.CertificateDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity2 extends BaseActivity implements View.OnClickListener, FcPermissionsCallbacks {
    /**
     * 用户map
     */
    private Map<String, String> userMap;

    /**
     * 用户名称数组
     */
    private String[] userNameArr;
    /**
     * 用户主标识
     */
    private String[] msspIdArr;
    private AlertTextAdapter userAdapter;
    /**
     * The msspID of the user shown in txvUser, kept in step with the copy held by BaseApplication.
     */
    private String userMsspID;

    private TextView txvUser;

    private UpdateDialog updateDialog;
    /**
     * The revocation prompt, built on first use by showInvalidation and reused afterwards.
     */
    private AlertDialog hideDialog;
    /**
     * 证书提示对话框
     */
    private CertificateDialog certificateDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity2.class);
        // Needed when the caller's context is not an activity, because starting an activity from
        // such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login2;
    }

    @Override
    protected void initGui() {
        txvUser = findViewById(R.id.txv_user);
        TextView versionTv = findViewById(R.id.version_tv);
        // Shows the installed version name, the same value checkUpdate passes to the update
        // dialog.
        versionTv.setText("当前版本：" + Utils.getVersionName(this));
    }

    @Override
    protected void initAction() {
        findViewById(R.id.retrieve_tv).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.area_main_select_user).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The update request returns asynchronously, while the certificate prompt below is decided
        // at once from the local user list.
        checkUpdate();
        certificateHint();
    }

    /**
     * 证书账号提示框
     */
    private void certificateHint(){
        GetUserListResult getUserListResult = SignetToolApi.getUserList(this);
        // Prompts only when the SDK holds no user on this device; with at least one user nothing
        // is shown.
        if (getUserListResult.getUserListMap().size() == 0) {
            // The dialog is created once and reused, and the isShowing check keeps a second call
            // from stacking it.
            if (certificateDialog == null) {
                certificateDialog = new CertificateDialog(this, new CertificateDialog.CertificateDialogListener() {
                    @Override
                    public void download() {
                        // Download opens the recovery screen; when that screen closes, onResume
                        // rereads the users, so a recovered certificate is selected automatically.
                        RetrieveActivity.start(LoginActivity2.this);
                        certificateDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        certificateDialog.dismiss();
                    }
                });
            }
            if (!certificateDialog.isShowing()) {
                certificateDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_main_select_user:
                selectCertificate();
                break;
            case R.id.btn_login:
                // The label still holds the placeholder text that initDeviceInfo sets when no user
                // exists, so containing it means nothing is selected.
                if (txvUser.getText().toString().contains("选择证书")){
                    Toast.makeText(this, "请选择用户", Toast.LENGTH_SHORT).show();
                } else {
                    login();//调用标准集成版本登录方法
                }
                break;
            case R.id.btn_scan://扫码登录

                if (txvUser.getText().toString().contains("选择证书")){
                    Toast.makeText(this, "请选择用户", Toast.LENGTH_SHORT).show();
                } else {
                    // Scan login continues only after the camera grant reaches
                    // onPermissionsGranted.
                    requestPermission();
                }

                break;
            case R.id.retrieve_tv:
                RetrieveActivity.start(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Rereading on every resume picks up certificates that were recovered or deleted while
        // another screen was in front.
        super.onResume();
//        初始化用户信息
        initDeviceInfo();
    }

    /**
     * 初始化用户信息等
     */
    private void initDeviceInfo() {
        GetUserListResult getUserListResult = SignetToolApi.getUserList(this);
        userMap = getUserListResult.getUserListMap();

        if (userMap.size() > 0) {
            // The loop takes only the first key the map's iterator yields and then breaks, so the
            // preselected user follows that map's iteration order.
            for (String msspId : userMap.keySet()) {// 有用户默认选中第一个用户
                txvUser.setText(userMap.get(msspId));
                userMsspID = msspId;
                BaseApplication.getInstance().setMsspID(userMsspID);
                break;
            }
        } else {// 无用户
            // With no users the selection is cleared both here and in BaseApplication, so later
            // login calls receive an empty msspID.
            userMsspID = "";
            txvUser.setText("请选择证书...");
            BaseApplication.getInstance().setMsspID("");
        }
    }

    /**
     * @方法描述：检查软件更新
     */
    private void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("SYSTEM", "0");
        OkHttpClientManager.postAsyn(ConstantUtils.CHECK_UPDATE,
                params, new OkHttpClientManager.ResultCallback<UpdateApkEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(UpdateApkEntity response) {
                        // A missing body or data object ends silently, and so does a network
                        // error, which the empty onError ignores.
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        if (response.getCode() == 200) {
                            // Utils.checkUpdate decides from the server's version number whether
                            // to offer the update; the dialog appears only when it returns true.
                            if (Utils.checkUpdate(LoginActivity2.this, response.getData().getVERSIONNUM())) {
                                // The saved file name joins the app name, the server's version
                                // number and .apk.
                                updateDialog = new UpdateDialog(
                                        LoginActivity2.this).
                                        setAppName(getString(R.string.app_name)).
                                        setIconResId(R.mipmap.ic_launcher).
                                        setUpdateDesc(response.getData().getUPDATETEXT()).
                                        setVersionName(Utils.getVersionName(LoginActivity2.this)).
                                        setDownloadUrl(response.getData().getFILEPATH()).
                                        setShowProgress(true).
                                        setFileName(getString(R.string.app_name) + response.getData().getVERSIONNUM() + ".apk");
                                updateDialog.show();
                            }
                        } else {
                            // Any code other than 200 shows the server's message instead.
                            UIUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 选择签名用户
     */
    private void selectCertificate() {
        GetUserListResult getUserListResult = SignetToolApi.getUserList(this);
        userMap = getUserListResult.getUserListMap();
        // A null or empty map stops here, so the arrays below always have at least one real entry.
        if (userMap == null || userMap.size() == 0) {
            Toast.makeText(this, "请先获取证书", Toast.LENGTH_SHORT).show();
        } else {
            // 循环获取数据
            userNameArr = new String[userMap.size() + 1];
            // userNameArr has one extra slot because index 0 holds a header row, so each name sits
            // one index above its msspId. With two users, the names fill indexes 1 and 2 and the
            // msspIds fill 0 and 1.
            msspIdArr = new String[userMap.size()];
            userNameArr[0] = "选择证书";
            int k = 0;
            // Both arrays are filled in one pass over the same key set, which keeps each name
            // paired with its msspId.
            for (String msspId : userMap.keySet()) {
                msspIdArr[k] = msspId;
                userNameArr[k + 1] = userMap.get(msspId);
                k++;
            }

            userAdapter = new AlertTextAdapter(this, userNameArr);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.SampleTheme));

            builder.setAdapter(userAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tapping the header at index 0 only closes the dialog. Any other row maps
                    // back through which - 1, so row 2 selects msspIdArr[1].
                    if (which != 0) {
                        final String name = userNameArr[which];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txvUser.setText(name);
                            }
                        });

                        userMsspID = msspIdArr[which - 1];
                        // The login and scan flows read the choice from BaseApplication, not from
                        // userMsspID, so it must be published here.
                        BaseApplication.getInstance().setMsspID(userMsspID);
                    }
                }
            });
            builder.create().show();
        }
    }

    private void requestPermission() {
        // The camera prompt text goes with the request. A grant arrives in onPermissionsGranted
        // through the forwarding in onRequestPermissionsResult.
        FcPermissions.requestPermissions(this, getString(R.string.prompt_camera),
                9527, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets FcPermissions sort the results and call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        FcPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        for (String perm : perms) {
            if (perm.equals(Manifest.permission.CAMERA)) {
                // Scan login gives the SDK only the msspID, without a signId, unlike the button
                // login.
                SignetCoreApi.useCoreFunc(new LoginCallBack(this, BaseApplication.getInstance().getMsspID()) {
                    @Override
                    public void onLoginResult(LoginResult loginResult) {
                        // Only 0x00000000 counts as success. The grouped codes below open the
                        // revocation prompt, and any other code is shown with its message.
                        switch (loginResult.getErrCode()) {
                            case "0x00000000":
                                UIUtils.showToast("认证成功");
                                break;
                            case "0x14100001":
                            case "0x8000100B":
                            case "0x8120000B":
                            case "0x8120000A":
                            case "0x81800009"://当前签章证书被吊销，删除证书
                                showInvalidation();
                                break;
                            default:
                                UIUtils.showToast(loginResult.getErrMsg() + "错误码：" + loginResult.getErrCode());
                                break;
                        }
                    }
                });
            } else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                /*
                申请并授予下载权限 开始下载更新
                 */
                if (updateDialog != null) {
                    // A storage grant resumes the update download, but only if checkUpdate has
                    // already built the dialog.
                    updateDialog.download();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Under request code LOGIN, MainActivity's result MSSP_INVALIDATION (certificate revoked)
            // opens the revocation prompt.
            case ConstantUtils.LOGIN:
                if (resultCode == ConstantUtils.MSSP_INVALIDATION) {//证书已吊销
                    showInvalidation();
                }
                break;
        }
    }

    /**
     * 证书吊销删除证书
     */
    private void showInvalidation() {
        if (hideDialog == null) {
            hideDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("证书已吊销，是否删除证书")
                    .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every certificate type for the msspID currently published in
                            // BaseApplication. initDeviceInfo then rereads the list and selects
                            // another user or shows the placeholder.
                            SignetToolApi.clearCert(LoginActivity2.this,
                                    BaseApplication.getInstance().getMsspID(), CertType.ALL_CERT);
                            initDeviceInfo();
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
        }
        hideDialog.show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        for (String perm : perms) {
            if (perm.equals(Manifest.permission.CAMERA)) {
                // Each denied permission gets its own explanation text, which is passed with the
                // settings and cancel labels to FcPermissions.
                FcPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.prompt_camera_need),
                        R.string.setting, R.string.cancel, null, perms);
            } else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FcPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.prompt_we_need),
                        R.string.setting, R.string.cancel, null, perms);
            }
        }
    }

    /**
     * 获取signid并登录
     */
    private void login() {

        // The request body is this entity serialized to JSON, with type sign and a description.
        SignRequestEntity signRequestEntity = new SignRequestEntity();
        signRequestEntity.setType("sign");
        signRequestEntity.setDes("扫码登录标准集成版本");

        // This call sends a JSON string, while checkUpdate and getToken pass a parameter map.
        OkHttpClientManager.postAsyn(ConstantUtils.GET_LOGIN_SIGN, GsonUtil.gson.toJson(signRequestEntity),
                new OkHttpClientManager.ResultCallback<SignEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        UIUtils.showToast("请检查网络连接是否正常");
                    }

                    @Override
                    public void onResponse(SignEntity response) {
                        if (response != null) {
                            // Only errCode "0" continues to the SDK. Any other value shows a
                            // generic failure toast, and a null response is ignored.
                            if (response.getErrCode().equals("0")) {

                                //调用登录获取SIGNDATA数据
                                SignetCoreApi.useCoreFunc(new LoginCallBack(LoginActivity2.this,
                                        BaseApplication.getInstance().getMsspID(), response.getSignId()) {
                                    @Override
                                    public void onLoginResult(LoginResult loginResult) {
                                        switch (loginResult.getErrCode()) {
                                            case "0x00000000"://认证成功
                                                // On success, getToken exchanges the SDK's sign-data
                                                // job id for a token, not the signId from the
                                                // server.
                                                getToken(loginResult.getSignDataJobId());
                                                break;
                                            case "0x11000001"://签章APP
                                                UIUtils.showToast(loginResult.getErrMsg());
                                                break;
                                            case "0x14100001"://密码强度检测不符
                                            case "0x8000100B"://密码错误
                                            case "0x8120000B"://密码错误
                                            case "0x8120000A"://密码错误
                                            case "0x81800009"://当前签章证书被吊销，删除证书
                                                showInvalidation();
                                                break;
                                            default:
                                                UIUtils.showToast(loginResult.getErrMsg() + "错误码：" + loginResult.getErrCode());
                                                break;
                                        }

                                    }
                                });
                            } else {
                                UIUtils.showToast("获取登录SIGNID失败");
                            }
                        }
                    }
                });
    }

    /**
     * 换取token
     */
    private void getToken(String signID) {
        HashMap<String, String> params = new HashMap<>();
        // The form posts the ca_signid grant type together with the job id and the client
        // credentials.
        params.put("grant_type", "ca_signid");
        params.put("signId", signID);
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        OkHttpClientManager.postAsyn(ConstantUtils.GET_TOKEN, params,
                new OkHttpClientManager.ResultCallback<TokenEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        UIUtils.showToast("请检查网络连接是否正常");
                    }

                    @Override
                    public void onResponse(TokenEntity response) {
                        if (response != null) {
                            // The token endpoint reports success as code 0, unlike the update
                            // endpoint, which uses 200.
                            if (response.getCode() == 0) {//0：成功
                                // The whole token response is stored as JSON in the static
                                // BaseApplication.userInfo before MainActivity opens.
                                BaseApplication.userInfo = GsonUtil.gson.toJson(response);
                                // Starting MainActivity for a result under ConstantUtils.LOGIN
                                // lets onActivityResult react when MainActivity reports a revoked
                                // certificate.
                                startActivityForResult(new Intent(LoginActivity2.this, MainActivity.class), ConstantUtils.LOGIN);
                            } else {
                                UIUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
    }
}
