/*
 * Exercises MainActivity's WebView page and the JavaScript object it registers as "bridge". UrlLog
 * records every loadUrl so tests can read the javascript: calls the activity sends back to the
 * page. setUp clears that static list, sets a logged-in user whose JSON holds an apostrophe and
 * builds the activity; tearDown empties the user again. call() invokes bridge methods by
 * reflection as the page would, and most checks drain the main looper first because the activity
 * posts its answers there.
 */
package com.talralor.tianjinpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.qr.activity.QRScanActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talralor.tianjinpro.activity.LoginActivity2;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.utils.ConstantUtils;
import com.talralor.tianjinpro.utils.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.UrlLog.class)
public class MainActivityTest {
    /** Keeps every URL the app loads into the page (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class UrlLog extends ShadowWebView {
        /**
         * Static, so it outlives a test; setUp clears it.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The apostrophe checks escaping: it's must reach the page as it\'s inside setToken('...').
     */
    private static final String USER = "{\"name\":\"it's\"}";
    private Application app;
    private ActivityController<MainActivity> ctl;
    private MainActivity act;
    private WebView web;

    @Before
    public void setUp() {
        UrlLog.URLS.clear();
        BaseApplication.userInfo = USER;
        app = RuntimeEnvironment.getApplication();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        web = act.findViewById(R.id.web);
    }

    @After
    public void tearDown() {
        BaseApplication.userInfo = "";
    }

    /**
     * Takes the first declared method with that name, without telling overloads apart, and passes
     * the arguments as given; a name the bridge lacks throws NoSuchMethodException.
     */
    private Object call(String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("bridge");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // Lets the call through whatever the method's access.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * last(1) is the newest URL, last(2) the one before it.
     */
    private static String last(int back) {
        return UrlLog.URLS.get(UrlLog.URLS.size() - back);
    }

    private static String toast() {
        // Toasts shown from posted work appear only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pageLoad() {
        WebSettings s = web.getSettings();
        // The first URL loaded is the page itself.
        assertEquals(ConstantUtils.HTTP_URL, UrlLog.URLS.get(0));
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getDatabaseEnabled());
        assertEquals(app.getCacheDir().getAbsolutePath(), ((RoboWebSettings) s).getDatabasePath());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A finished page gets the token, then the version: the last two URLs, in that order.
        client.onPageFinished(web, ConstantUtils.HTTP_URL);
        assertEquals("javascript:setToken('{\"name\":\"it\\'s\"}')", last(2));
        assertEquals("javascript:setVersion('1.0')", last(1));
        // A link on the page's own site stays in the WebView (false).
        assertFalse(client.shouldOverrideUrlLoading(web, ConstantUtils.HTTP_URL + "/x"));
        // Another site opens in the browser, away from the bridge and the token.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://a.example/x"));
        assertEquals("https://a.example/x", shadowOf(act).getNextStartedActivity().getDataString());
        // A tel: link is handed off too (true).
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        boolean[] cancelled = {false};
        // The SslError is null here; the flag shows the handler is cancelled rather than allowed
        // to proceed.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // The proxy answers false to every method call on the request.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> false), null);
        assertEquals("加载失败", toast());
    }

    @Test
    public void setScanDecodesQrFromCamera() throws Exception {
        // After a denial the page's call, made on the page's own thread, explains first; OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Exception[] failed = {null};
        // Run on a separate thread and joined, so the dialog must come from work the activity
        // posts to the main thread, seen only after idle.
        Thread page = new Thread(() -> {
            try {
                call("setScan", "pay");
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        page.start();
        page.join();
        assertNull(failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.prompt_camera), shadowOf(rationale).getMessage().toString());
        // OK on the explanation asks for the camera again with request code 9526.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(9526, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting and then reporting the result opens CaptureActivity for a result.
        act.onRequestPermissionsResult(9526, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The activity keeps its camera in a private field, read by reflection.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(cap);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // A frame is a luma plane of w*h bytes followed by half as many chroma bytes; an all-zero
        // frame holds no code, so capture stays open.
        shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
        assertFalse(cap.isFinishing());
        // The h-by-h QR is drawn into the luma plane with black modules 0 and everything else 255;
        // with a 640x480 preview the code fills columns 0 to 479 and columns 480 to 639 stay
        // white.
        BitMatrix qr = new QRCodeWriter().encode("TJ-2024%2005", BarcodeFormat.QR_CODE, h, h);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (x < h && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(cap.isFinishing());
        Intent result = shadowOf(cap).getResultIntent();
        // result_type 1 marks a decoded code.
        assertEquals(1, result.getIntExtra("result_type", 0));
        // The result is handed back to MainActivity as the request's answer.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last(1).startsWith("javascript:getScanCode('"));
        // The WebView percent-decodes a javascript: URL; the scanned %20 must reach the page as is.
        assertEquals(last(1), Uri.decode(last(1)));
        assertTrue(last(1).contains("\"type\":\"pay\"") && last(1).contains("\"value\":\"TJ-2024\\u00252005\""));
        // result_type 2 brings the failure toast instead.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("二维码扫描失败", toast());
    }

    @Test
    public void selectCodeOpensSdkScanner() throws Exception {
        // Opens the scanner with request code 1001.
        call("selectCode");
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(QRScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
    }

    @Test
    public void scanLogin() throws Exception {
        // With no certificate ID stored yet, scanning only toasts.
        call("scan");
        assertEquals("证书ID未获取到，请重新登录", toast());
        // Finding back a user stores its ID, through the callback, where scan reads it.
        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(app, "张三", "110101199003070011", "445566") {
            @Override
            public void onFindBackResult(FindBackUserResult r) {
                BaseApplication.getInstance().setMsspID(r.getMsspID());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // With the camera granted and a certificate present, scan toasts success and leaves the
        // page open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("scan");
        assertEquals("认证成功", toast());
        assertFalse(act.isFinishing());
        // Once the certificates are cleared, scan ends the activity with result code 1009.
        SignetToolApi.clearCert(app, BaseApplication.getInstance().getMsspID(), CertType.ALL_CERT);
        call("scan");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1009, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void getTokenAndVersionArePosted() throws Exception {
        // Both calls post their answers; nothing is loaded until the looper runs, then exactly two
        // URLs.
        call("getToken");
        call("getVersion");
        int loaded = UrlLog.URLS.size();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loaded + 2, UrlLog.URLS.size());
        assertEquals("javascript:setToken('{\"name\":\"it\\'s\"}')", last(2));
        assertEquals("javascript:setVersion('1.0')", last(1));
    }

    @Test
    public void aliasFollowsUserIdAndQuit() throws Exception {
        // The preference file is read directly; setUserId writes the alias key, removeAlias
        // deletes it.
        SharedPreferences push = app.getSharedPreferences("jpush_stand_in", 0);
        call("setUserId", "u1001");
        assertEquals("u1001", push.getString("alias", null));
        call("removeAlias");
        assertNull(push.getString("alias", null));
        call("setUserId", "u1001");
        // quit removes the alias, empties userInfo and finishes.
        call("quit");
        assertNull(push.getString("alias", null));
        assertTrue(act.isFinishing());
        assertEquals("", BaseApplication.userInfo);
    }

    @Test
    public void openAndClosePush() throws Exception {
        call("closePush");
        assertEquals(true, call("isPushStopped"));
        call("openPush");
        assertEquals(false, call("isPushStopped"));
    }

    @Test
    public void backKey() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back in the page and the key is consumed.
        shadowOf(web).setCanGoBack(true);
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Without history the first press only warns and does not finish.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", toast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void notificationOpened() {
        // Broadcast as an opened notification; while a user is logged in, MainActivity is started
        // with isPushNotify and FLAG_ACTIVITY_NEW_TASK.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isPushNotify", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Delivered to the running activity, the intent makes the page route to its messages.
        ctl.newIntent(started);
        assertEquals("javascript:routerToMessage()", last(1));
        // With nobody logged in, the same broadcast opens LoginActivity2 instead.
        BaseApplication.userInfo = "";
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageAskedOnOpenAndDenialExplained() {
        // Opening the page asks for storage with request code 9527; a denial brings a toast and an
        // explanation dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(9527, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        act.onRequestPermissionsResult(9527, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.prompt_been_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.prompt_we_need), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
