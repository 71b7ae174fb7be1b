/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): a login with a stored
 * certificate, optionally signing a server's signId. Run it with SignetCoreApi.useCoreFunc.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;

public abstract class LoginCallBack {
    public final Context context;
    public final String msspID;
    public final String signId;

    public LoginCallBack(Context context, String msspID) {
        this(context, msspID, null);
    }

    public LoginCallBack(Context context, String msspID, String signId) {
        this.context = context;
        this.msspID = msspID;
        this.signId = signId;
    }

    public abstract void onLoginResult(LoginResult loginResult);
}
