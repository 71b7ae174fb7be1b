/*
 * Drives the splash, login, certificate-retrieval and update screens under Robolectric and checks
 * what each tap shows, starts or stores. Certificates are created through
 * SignetCoreApi.useCoreFunc before a screen is built, so a test fills the certificate list first
 * and then calls login() to get a new LoginActivity2. Work posted to the main looper only runs
 * when the test idles it, which is why the helpers idle before they read a result. Backend.start()
 * runs before each test and Backend.stop() after it, and the update test restarts Backend with its
 * own arguments.
 */
package com.talralor.tianjinpro.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talralor.tianjinpro.Backend;
import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.SplashActivity;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.view.CertificateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * The application context that the certificate store, the permission grants and the content
     * resolver all use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Runs every task already queued on the main looper. Without this, results posted through a
     * Handler, such as SignetCoreApi's callbacks, would not have arrived when a test reads them.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static String toast() {
        // Idles first because a toast shown from a posted callback only exists after the looper
        // has run.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(android.app.Activity a, int id) {
        // The cast fails if the id names a view that is not a TextView, and a missing id makes
        // findViewById return null.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(android.app.Activity a) {
        // Pops the next started Intent, so each call consumes one. This throws if nothing was
        // started, which is why the checks that expect no start read getNextStartedActivity
        // directly.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Retrieves a certificate under org code 445566 and returns its msspID. With the stub
     * SignetCoreApi, the ID depends only on the org code and the ID number, so repeating an ID
     * number overwrites the stored name. An ID number that is not 18 characters long gives null.
     */
    private String addCert(String name, String idNumber) {
        // A one-element array lets the anonymous callback hand its result back. It holds the
        // result only after idle(), because the callback is posted to the main looper.
        final String[] msspID = new String[1];
        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(app, name, idNumber, "445566") {
            public void onFindBackResult(FindBackUserResult r) {
                msspID[0] = r.getMsspID();
            }
        });
        idle();
        return msspID[0];
    }

    private static LoginActivity2 login() {
        // setup() runs create, start and resume, and the idle below lets start-up dialogs and
        // posted work appear before the method returns. Each call makes a new activity; the
        // earlier ones stay alive.
        LoginActivity2 a = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        idle();
        return a;
    }

    /** Answers the activity's last permission request as the system would. */
    private void answer(LoginActivity2 a, boolean grant) {
        // Reads the last request, so a test must trigger one first or r is null and this throws.
        // On a grant the permission is granted on the application first, so that
        // checkSelfPermission agrees with the result passed to the callback.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(r.requestedPermissions);
        }
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. Only one result is sent, so this
        // suits requests for a single permission.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    @Test
    public void splashFadesInThenOpensLoginScreen() {
        // The activity is only created here, so the fade animation can be checked before start and
        // resume run it.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity s = c.get();
        assertTrue(s.findViewById(R.id.rl_root).getAnimation() instanceof AlphaAnimation);
        c.start().resume();
        // Advances the main looper's clock by three seconds, which runs the delayed task that
        // opens the login screen.
        shadowOf(getMainLooper()).idleFor(3, SECONDS);
        assertEquals(LoginActivity2.class.getName(), started(s));
        assertTrue(s.isFinishing());
        // Left with back during the delay: the login screen does not open afterwards.
        c = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // The same three seconds as above, so a start still queued would have run before the check
        // below.
        shadowOf(getMainLooper()).idleFor(3, SECONDS);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void loginScreenOpensWithCertificateOrCertificateDialog() {
        LoginActivity2 a = login();
        assertEquals("当前版本：1.0", text(a, R.id.version_tv));
        assertEquals("请选择证书...", text(a, R.id.txv_user));
        // With no certificate stored, the login screen opens a CertificateDialog. Cancel and
        // submit are each checked on a fresh screen, because submit leaves the first screen for
        // RetrieveActivity.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CertificateDialog);
        d.findViewById(R.id.cancel_tv).performClick();
        assertFalse(d.isShowing());
        LoginActivity2 b = login();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_tv).performClick();
        assertEquals(RetrieveActivity.class.getName(), started(b));

        // Once a certificate exists, a new login screen selects it by name and stores its msspID
        // in BaseApplication.
        String id = addCert("张三", "110101199003070011");
        LoginActivity2 c = login();
        assertEquals("张三", text(c, R.id.txv_user));
        assertEquals(id, BaseApplication.getInstance().getMsspID());
    }

    @Test
    public void choosingCertificate() {
        LoginActivity2 a = login();
        a.findViewById(R.id.area_main_select_user).performClick();
        assertEquals("请先获取证书", toast());

        addCert("张三", "110101199003070011");
        String second = addCert("李四", "110101199003070022");
        // Activity a was built before any certificate existed, so this shows that the list is read
        // when the selector is tapped, not when the screen is created.
        a.findViewById(R.id.area_main_select_user).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list.getListView().getAdapter();
        // Three rows: a leading "选择证书" entry, then the two certificates in the order they were
        // added, which the stub keeps in a LinkedHashMap. Row 0 clears the choice; row 2 picks the
        // second certificate.
        assertEquals(3, items.getCount());
        assertEquals("选择证书", items.getItem(0));
        assertEquals("李四", items.getItem(2));
        shadowOf(list).clickOnItem(0);
        assertFalse(list.isShowing());
        assertEquals("请选择证书...", text(a, R.id.txv_user));

        a.findViewById(R.id.area_main_select_user).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("李四", text(a, R.id.txv_user));
        assertEquals(second, BaseApplication.getInstance().getMsspID());
    }

    @Test
    public void retrievalValidatesThenFindsBackCertificate() {
        // Keeps the controller so the login screen can be paused and resumed after retrieval.
        ActivityController<LoginActivity2> login = Robolectric.buildActivity(LoginActivity2.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_tv).performClick();
        // Builds RetrieveActivity from the exact Intent that submit started, so any extras in it
        // carry over.
        RetrieveActivity r = Robolectric.buildActivity(RetrieveActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();
        String[] expected = {"请输入企业证照号", "请输入有效的身份证号", "请输入您的真实姓名"};
        int[] fields = {R.id.code_et, R.id.id_et, R.id.name_et};
        String[] values = {"445566", "12345", "张三"};
        // Each pass taps retrieve with one more field filled. The toasts come in this order, so
        // validation checks the code, then the ID, then the name.
        for (int i = 0; i < 3; i++) {
            r.findViewById(R.id.btn_retrieve).performClick();
            assertEquals(expected[i], toast());
            ((EditText) r.findViewById(fields[i])).setText(values[i]);
        }
        // All fields are now filled, but the ID has 5 characters. The screen's own check passes
        // it, and the stub SignetCoreApi then rejects it as not 18 long; the screen shows that
        // message and stays open.
        r.findViewById(R.id.btn_retrieve).performClick();
        assertEquals("未找到该用户", toast());
        assertFalse(r.isFinishing());

        ((EditText) r.findViewById(R.id.id_et)).setText("110101199003070011");
        r.findViewById(R.id.btn_retrieve).performClick();
        assertEquals("证书找回成功", toast());
        assertTrue(r.isFinishing());
        // The new name appears only after the login screen passes through pause and resume.
        login.pause().resume();
        assertEquals("张三", text(login.get(), R.id.txv_user));

        // Built without an Intent, RetrieveActivity still opens, and its back button finishes it.
        RetrieveActivity other = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        other.findViewById(R.id.back_tv).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void updateDialogDownloadsAndInstallsRelease() throws Exception {
        File apk = File.createTempFile("release", ".apk");
        // These five bytes are compared byte for byte with what the install Intent's URI yields.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 9});
        // The offered version "2" shows up in the installed file's name, and the text shows up in
        // the dialog.
        Backend.start("2", "修复若干问题", apk);
        LoginActivity2 a = login();
        // The dialog does not appear after a single idle, so the test waits with Backend.awaitMain
        // until it exists.
        Backend.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("天津Pro", ((TextView) d.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("当前版本：1.0", ((TextView) d.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("修复若干问题", ((TextView) d.findViewById(R.id.desc_tv)).getText().toString());
        assertEquals(R.mipmap.ic_launcher, shadowOf(((android.widget.ImageView) d.findViewById(R.id.icon_iv))
                .getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.update_tv).performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // Cleared so that the install Intent is the first one read after the grant.
        shadowOf(app).clearNextStartedActivities();
        answer(a, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog shows at once; the install Intent arrives later, so the test waits
        // for it.
        Backend.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // Installs through a content URI with read permission granted, not through a file path,
        // and the file name joins the app name with the offered version.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("天津Pro2.apk"));
        // Reading the URI through the content resolver returns the exact served bytes, which shows
        // the whole file was saved.
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());

        Backend.stop();
        // With Backend stopped, calling onPermissionsGranted directly starts the download again.
        // It now fails with a toast and starts no install.
        a.onPermissionsGranted(0, java.util.Collections.singletonList(WRITE_EXTERNAL_STORAGE));
        Backend.awaitMain(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        Backend.start("2", "修复若干问题", apk);
        login();
        // Waits for a dialog other than d so the old one is not matched. The new dialog's cancel
        // button closes it.
        Backend.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.cancel_tv).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void scanLoginWithCameraGrantedOrRevokedCertificate() {
        String id = addCert("张三", "110101199003070011");
        LoginActivity2 a = login();
        a.findViewById(R.id.btn_scan).performClick();
        // The first scan requests CAMERA; granting it lets the scan finish with "认证成功".
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        answer(a, true);
        assertEquals("认证成功", toast());

        // The certificate is removed from the store while the screen still shows it. CAMERA is
        // already granted, so the next scan gets the stub's revoked result and asks whether to
        // delete.
        SignetToolApi.clearCert(app, id, null);
        a.findViewById(R.id.btn_scan).performClick();
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("证书已吊销，是否删除证书", shadowOf(prompt).getMessage().toString());
        assertEquals("张三", text(a, R.id.txv_user));
        // The negative button, not the positive one, is what clears the selection here.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("请选择证书...", text(a, R.id.txv_user));
    }

    @Test
    public void cameraDeniedShowsRationaleThenSettingsDialog() {
        addCert("张三", "110101199003070011");
        LoginActivity2 a = login();
        // With the rationale flag set, scan shows the prompt_camera explanation and requests
        // nothing until its positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        a.findViewById(R.id.btn_scan).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.prompt_camera), shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(a).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Denying while the flag is still set leaves the rationale dialog as the latest one, so no
        // settings dialog follows.
        answer(a, false);
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());

        // With the flag off, as after a permanent denial, a denied request leads to the
        // prompt_camera_need dialog, whose positive button opens this app's page in system
        // settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        a.findViewById(R.id.btn_scan).performClick();
        answer(a, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.prompt_camera_need), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.talralor.tianjinpro", intent.getDataString());
    }

    @Test
    public void testScreenButtonsRunTheirSteps() throws Exception {
        // LoginActivity keeps msspID and signID in fields, which the test reads after each button.
        LoginActivity t = Robolectric.buildActivity(LoginActivity.class).setup().get();
        t.findViewById(R.id.certificate_download_bt).performClick();
        idle();
        // Download stores a certificate under the msspID that the activity keeps.
        assertEquals("张三", SignetToolApi.getUserList(app).getUserListMap().get(t.msspID));
        t.findViewById(R.id.get_login_sign_bt).performClick();
        // Getting the sign shows a loading dialog that closes once signID is set; the test waits
        // until it is hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Backend.awaitMain(() -> !loading.isShowing());
        assertNotNull(t.signID);
        t.findViewById(R.id.get_user_list_bt).performClick();
        // The user list is written to the log under the tag userList.
        assertTrue(ShadowLog.getLogsForTag("userList").get(0).msg.contains("张三"));
        t.findViewById(R.id.scan_bt).performClick();
        // Scan and login each leave work queued on the main looper. The idle between them drains
        // what scan queued, so the second check concerns login alone.
        assertFalse(shadowOf(getMainLooper()).isIdle());
        idle();
        t.findViewById(R.id.login_bt).performClick();
        assertFalse(shadowOf(getMainLooper()).isIdle());
    }
}
