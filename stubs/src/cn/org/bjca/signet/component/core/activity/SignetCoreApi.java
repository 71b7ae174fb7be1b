/*
 * Stand-in for the certificate-signing SDK (not served by any registry here, and a sign-in service that
 * is not rebuilt): runs a callback's operation against the certificates SignetToolApi keeps and delivers
 * the answer on the main thread after the call returns, as the SDK does after its own screens.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;

public class SignetCoreApi {
    private static final String OK = "0x00000000";

    public static void useCoreFunc(final LoginCallBack callBack) {
        Map<String, String> certs = SignetToolApi.read(callBack.context);
        final LoginResult result;
        if (callBack.msspID == null || !certs.containsKey(callBack.msspID)) {
            result = new LoginResult("0x81800009", "当前证书已被吊销", null);
        } else {
            result = new LoginResult(OK, "成功",
                    callBack.signId == null ? null : UUID.randomUUID().toString());
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoginResult(result);
            }
        });
    }

    public static void useCoreFunc(final FindBackUserCallBack callBack) {
        final FindBackUserResult result;
        if (callBack.idNumber == null || callBack.idNumber.length() != 18) {
            result = new FindBackUserResult("0x12200003", "未找到该用户", null);
        } else {
            String msspID = UUID.nameUUIDFromBytes((callBack.orgCode + "/" + callBack.idNumber)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            Map<String, String> certs = SignetToolApi.read(callBack.context);
            certs.put(msspID, callBack.name);
            SignetToolApi.write(callBack.context, certs);
            result = new FindBackUserResult(OK, "成功", msspID);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFindBackResult(result);
            }
        });
    }

    private static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
