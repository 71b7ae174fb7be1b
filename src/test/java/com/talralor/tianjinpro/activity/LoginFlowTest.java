/*
 * Walks LoginActivity2's login and update-check flows over HTTP against Backend's server, with
 * certificates prepared through the signing SDK. setUp empties the user, starts Backend and finds
 * back one user so a certificate exists; tearDown stops Backend and the server last made by
 * answering(). Replies arrive on other threads, so tests wait with Backend.awaitMain or awaitToast
 * rather than a single idle. To provoke one error, a test swaps one ConstantUtils URL for a
 * fixed-answer server and restores it before the next step.
 */
package com.talralor.tianjinpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talralor.tianjinpro.Backend;
import com.talralor.tianjinpro.MainActivity;
import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.utils.ConstantUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Holds only the latest server from answering(); each call replaces it, so tearDown stops that
     * one.
     */
    private HttpServer fixed;

    @Before
    public void setUp() throws Exception {
        BaseApplication.userInfo = "";
        Backend.start();
        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(RuntimeEnvironment.getApplication(), "张三", "110101199003070011", "445566") {
            @Override
            public void onFindBackResult(FindBackUserResult result) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Backend.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    /** An own server that answers every request with the given JSON; returns its address. */
    private String answering(String json) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the response length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        return "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Waits, up to awaitMain's limit, for a toast with exactly this text.
        Backend.awaitMain(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginOpensMainScreenWithTokenAndItsRevocationComesBack() throws Exception {
        LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login opens MainActivity for a result under ConstantUtils.LOGIN.
        Backend.awaitMain(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult main = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals(ConstantUtils.LOGIN, main.requestCode);
        // After login userInfo holds the token response.
        assertTrue(BaseApplication.userInfo.contains("\"access_token\""));

        // MainActivity answering with MSSP_INVALIDATION brings the revocation question.
        shadowOf(login).receiveResult(main.intent, ConstantUtils.MSSP_INVALIDATION, null);
        assertEquals("证书已吊销，是否删除证书", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginMistakesAreToldToTheUser() throws Exception {
        LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
        String signUrl = ConstantUtils.GET_LOGIN_SIGN;
        // errCode "2" from the sign step yields the sign failure toast.
        ConstantUtils.GET_LOGIN_SIGN = answering("{\"errCode\":\"2\",\"errMsg\":\"签名服务繁忙\"}");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("获取登录SIGNID失败");
        // With that server stopped the request fails to connect, giving the network toast.
        fixed.stop(0);
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("请检查网络连接是否正常");

        ConstantUtils.GET_LOGIN_SIGN = signUrl;
        String tokenUrl = ConstantUtils.GET_TOKEN;
        // A 401 from the token step shows the server's msg as a toast.
        ConstantUtils.GET_TOKEN = answering("{\"code\":401,\"msg\":\"客户端认证失败\"}");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("客户端认证失败");
        ConstantUtils.GET_TOKEN = tokenUrl;

        // With the certificates cleared, login finds them revoked and asks whether to delete them.
        SignetToolApi.clearCert(login, BaseApplication.getInstance().getMsspID(), CertType.ALL_CERT);
        login.findViewById(R.id.btn_login).performClick();
        Backend.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("证书已吊销，是否删除证书", shadowOf(prompt).getMessage());
        // Choosing the negative button still resets the selection, so the next login asks for a
        // user.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择证书...", ((TextView) login.findViewById(R.id.txv_user)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersOnlyANewerRelease() throws Exception {
        // Empty temporary file offered as the release.
        File apk = File.createTempFile("release", ".apk");
        // Version "1" is not newer, so nothing should show; the fixed sleep is used because there
        // is no event to wait for.
        Backend.start("1", "当前版本", apk);
        Robolectric.setupActivity(LoginActivity2.class);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // With the server down the check fails silently too: no dialog, no toast.
        Backend.stop();
        Robolectric.setupActivity(LoginActivity2.class);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        String updateUrl = ConstantUtils.CHECK_UPDATE;
        // A code 500 reply shows its msg as a toast.
        ConstantUtils.CHECK_UPDATE = answering("{\"code\":500,\"msg\":\"版本服务异常\",\"data\":{}}");
        Robolectric.setupActivity(LoginActivity2.class);
        awaitToast("版本服务异常");
        ConstantUtils.CHECK_UPDATE = updateUrl;

        // Version "2" is newer, so an update dialog appears.
        Backend.start("2", "修复已知问题", apk);
        Robolectric.setupActivity(LoginActivity2.class);
        Backend.awaitMain(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
