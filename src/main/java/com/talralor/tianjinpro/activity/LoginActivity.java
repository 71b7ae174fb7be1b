/*
 * Drives the Signet certificate SDK from five buttons. One button recovers a certificate user from
 * fixed sample enterprise details and keeps the returned msspID. Another posts an empty JSON
 * object to the login-sign endpoint and keeps the returned signID. A third logs the user list
 * stored on the device, and the last two start SDK login flows. The two fields carry state between
 * clicks, so the login buttons pass whatever earlier clicks stored, which is null until the
 * matching callback has run.
 */
package com.talralor.tianjinpro.activity;

import android.util.Log;
import android.view.View;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;

import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.base.BaseActivity;
import com.talralor.tianjinpro.bean.SignEntity;
import com.talralor.tianjinpro.http.OkHttpClientManager;
import com.talralor.tianjinpro.utils.ConstantUtils;
import com.talralor.tianjinpro.utils.UIUtils;
import com.squareup.okhttp.Request;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by the certificate-download callback, and read by both login buttons.
     */
    String msspID;
    /**
     * Set only by the getLoginSignID response, and only login_bt passes it to the SDK.
     */
    String signID;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initGui() {

    }

    @Override
    protected void initAction() {
        findViewById(R.id.certificate_download_bt).setOnClickListener(this);
        findViewById(R.id.get_login_sign_bt).setOnClickListener(this);
        findViewById(R.id.get_user_list_bt).setOnClickListener(this);
        findViewById(R.id.scan_bt).setOnClickListener(this);
        findViewById(R.id.login_bt).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.certificate_download_bt:
                String corporateName = "张三";
                String corporateCaredNumber = "110101199001010000";
                String enterOrg = "445566";
                // The callback subclass carries the name, ID number and enterprise code to the
                // SDK, which reports back through onFindBackResult.
                SignetCoreApi.useCoreFunc(new FindBackUserCallBack(this, corporateName, corporateCaredNumber, enterOrg) {
                    @Override
                    public void onFindBackResult(FindBackUserResult result) {
                        msspID = result.getMsspID();
                    }
                });
                break;
            case R.id.get_login_sign_bt:
                getLoginSignID();
                break;
            case R.id.get_user_list_bt:
                // Reads the users the SDK has already stored on this device and logs the map,
                // without any network request.
                GetUserListResult userListResult = SignetToolApi.getUserList(this);
                Log.e("userList", userListResult.getUserListMap().toString());
                break;
            case R.id.scan_bt:
                // Scan login passes only msspID, while login_bt below also passes the signID
                // fetched from the server.
                SignetCoreApi.useCoreFunc(new LoginCallBack(this, msspID) {
                    @Override
                    public void onLoginResult(LoginResult loginResult) {

                    }
                });
                break;
            case R.id.login_bt:
                SignetCoreApi.useCoreFunc(new LoginCallBack(this, msspID, signID) {
                    @Override
                    public void onLoginResult(LoginResult loginResult) {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取登录签名ID
     */
    private void getLoginSignID() {
        // The indicator is shown before the asynchronous post and hidden on both the error path
        // and the response path, so neither outcome leaves it spinning.
        showLoading("正在加载...");
        OkHttpClientManager.postAsyn(ConstantUtils.GET_LOGIN_SIGN, "{}",
                new OkHttpClientManager.ResultCallback<SignEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        hideLoading();
                        UIUtils.showToast("请检查网络连接是否正常");
                    }

                    @Override
                    public void onResponse(SignEntity response) {
                        System.out.println(response);
                        signID = response.getSignId();
                        hideLoading();
                    }
                });
    }


}
