/*
 * Hosts the app's web front end in a WebView and connects it to native features through a
 * JavaScript object named bridge. initData requests storage permission and loads
 * ConstantUtils.HTTP_URL; after every page finishes, the stored token JSON and the app version are
 * pushed into the page through javascript: calls. Bridge methods run on a WebView thread, so token
 * and version requests are posted to mHandler, while scan requests ask for camera permission with
 * code 9525 (SDK scan login) or 9526 (capture screen). Scan results return through
 * onActivityResult and mHandler to the page's getScanCode. The login and getToken pair exchanges a
 * sign ID for a token, stores it in BaseApplication.userInfo and reloads the page.
 */
package com.talralor.tianjinpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.qr.activity.QRScanActivity;

import com.talralor.tianjinpro.base.BaseActivity;
import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.bean.ScanEntity;
import com.talralor.tianjinpro.bean.SignEntity;
import com.talralor.tianjinpro.bean.SignRequestEntity;
import com.talralor.tianjinpro.bean.TokenEntity;
import com.talralor.tianjinpro.http.OkHttpClientManager;
import com.talralor.tianjinpro.permission.FcPermissions;
import com.talralor.tianjinpro.permission.impl.FcPermissionsCallbacks;
import com.talralor.tianjinpro.utils.ConstantUtils;
import com.talralor.tianjinpro.utils.GsonUtil;
import com.talralor.tianjinpro.utils.JPushUtil;
import com.talralor.tianjinpro.utils.StringUtils;
import com.talralor.tianjinpro.utils.UIUtils;
import com.talralor.tianjinpro.utils.Utils;
import com.talralor.tianjinpro.utils.lib_zxing.activity.CaptureActivity;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements FcPermissionsCallbacks so that FcPermissions, fed from onRequestPermissionsResult,
 * can report grants and denials to onPermissionsGranted and onPermissionsDenied.
 */
public class MainActivity extends BaseActivity implements FcPermissionsCallbacks {

    /**
     * Set in initGui and then used by init, the page callbacks, the back key and every javascript:
     * call into the page.
     */
    private WebView web;
    public static int sequence=1;
    //是否需要退出app
    private static Boolean isExit = false;

    /**
     * Plain launch with no extras, so onNewIntent reads isPushNotify as false and leaves the page
     * alone.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen; the
     * isPushNotify extra tells onNewIntent to route the page to its message view.
     */
    public static void start(Context context, boolean isPushNotify) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isPushNotify", isPushNotify);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached only when an intent is delivered to an instance that already exists; the default
        // false means intents without the extra have no effect.
        boolean isPushNotify = intent.getBooleanExtra("isPushNotify", false);
        if (isPushNotify) {
            // Calls the page's global routerToMessage function, so the currently loaded page must
            // define it.
            web.loadUrl("javascript:routerToMessage()");
        }

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initGui() {
        web = findViewById(R.id.web);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        // The page load starts right after the request without waiting for its result, and a
        // storage grant triggers no further action.
        requestUploadPermission();
        init(web);
    }

    /**
     * 静默登录获取signID
     */
    private void login() {
        // Posts a JSON SignRequestEntity to GET_LOGIN_SIGN; an errCode of "0" yields a signId that
        // the SDK's LoginCallBack uses together with the MSSP ID from BaseApplication, and SDK
        // success passes the sign-data job ID on to getToken.
        showLoading("正在加载...");
        SignRequestEntity signRequestEntity = new SignRequestEntity();
        signRequestEntity.setType("sign");
        signRequestEntity.setDes("扫码登录标准集成版本");
        OkHttpClientManager.postAsyn(ConstantUtils.GET_LOGIN_SIGN, GsonUtil.gson.toJson(signRequestEntity), new OkHttpClientManager.ResultCallback<SignEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure hides the spinner, closes the activity and then shows the
                // toast.
                hideLoading();
                MainActivity.this.finishCurrent();
                UIUtils.showToast("请检查网络连接是否正常");
            }

            @Override
            public void onResponse(SignEntity response) {
                if (response != null) {
                    // Only a non-null response whose errCode is "0" reaches the SDK login; any
                    // other errCode shows a toast and closes the activity.
                    if (response.getErrCode().equals("0")) {
                        SignetCoreApi.useCoreFunc(new LoginCallBack(MainActivity.this, BaseApplication.getInstance().getMsspID(), response.getSignId()) {

                            @Override
                            public void onLoginResult(LoginResult loginResult) {
                                // Only "0x00000000" continues, handing the job ID to getToken;
                                // every other code closes the activity, with "0x11000001" showing
                                // just the SDK message and unlisted codes showing the message
                                // followed by the code.
                                switch (loginResult.getErrCode()) {
                                    case "0x00000000":
                                        getToken(loginResult.getSignDataJobId());
                                        break;
                                    // These SDK error codes all end the activity with result code
                                    // MSSP_INVALIDATION instead of showing a message.
                                    case "0x81800009":
                                    case "0x8120000B":
                                    case "0x8120000A":
                                    case "0x8000100B":
                                    case "0x14100001":
                                        MainActivity.this.setResult(ConstantUtils.MSSP_INVALIDATION);
                                        MainActivity.this.finishCurrent();
                                        break;
                                    case "0x11000001":
                                        UIUtils.showToast(loginResult.getErrMsg());
                                        MainActivity.this.finishCurrent();
                                        break;
                                    default:
                                        UIUtils.showToast(loginResult.getErrMsg() + "错误码：" + loginResult.getErrCode());
                                        MainActivity.this.finishCurrent();
                                        break;
                                }
                                hideLoading();
                            }
                        });
                    } else {
                        UIUtils.showToast("获取登录SIGNID失败");
                        hideLoading();
                        MainActivity.this.finishCurrent();
                    }
                }
            }
        });
    }

    /**
     * 关闭当前页面
     */
    public void finishCurrent() {
        finish();
    }

    /**
     * 获取token
     *
     * @param signID
     */
    private void getToken(String signID) {
        // Sends grant_type ca_signid, the signId, and fixed client_id and client_secret values as
        // a parameter map to GET_TOKEN.
        showLoading("正在加载...");
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "ca_signid");
        params.put("signId", signID);
        params.put("client_id", "webapp");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        OkHttpClientManager.postAsyn(ConstantUtils.GET_TOKEN, params, new OkHttpClientManager.ResultCallback<TokenEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                MainActivity.this.finishCurrent();
                UIUtils.showToast("请检查网络连接是否正常");
            }

            @Override
            public void onResponse(TokenEntity response) {
                if (response != null) {
                    // Code 0 stores the whole response as JSON in BaseApplication.userInfo, then
                    // reloads the page through init so that onPageFinished passes that JSON to
                    // setToken.
                    if (response.getCode() == 0) {
                        BaseApplication.userInfo = GsonUtil.gson.toJson(response);
                        init(MainActivity.this.web);
                    } else {
                        // Any other code shows the server's msg and closes the activity.
                        UIUtils.showToast(response.getMsg());
                        MainActivity.this.finishCurrent();
                    }
            }
        }
        });
    }

    /**
     * 初始化web，token
     *
     * @param webview
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void init(WebView webview) {
        // Called from initData and again after a token arrives; each call reloads HTTP_URL and
        // registers the bridge and both clients on the view again. Both callers pass the web
        // field, which the load itself uses.
        showLoading("努力加载中...");
        //web加载链接
        // 加载需要显示的网页
        web.loadUrl(ConstantUtils.HTTP_URL);
        // 设置Web视图
        webview.addJavascriptInterface(new WebBridge(), "bridge");

        final WebSettings settings = webview.getSettings();
        // The chrome client only passes titles on to the default handling.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        webview.setDrawingCacheEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        //启用JavaScript
        settings.setJavaScriptEnabled(true);

        //开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);

        //启用数据库
        settings.setDatabaseEnabled(true);
        String dir = getApplicationContext().getCacheDir().getAbsolutePath();
        // Points the WebView's database storage at the app's cache directory.
        settings.setDatabasePath(dir);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                // http and https links to the app's own site stay in this WebView; other sites open
                // in the browser, away from the bridge and the token. Any other scheme returns true
                // and is dropped, with nothing else done.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // getAuthority includes the host and the port, so a link on HTTP_URL's own
                    // host and port stays here, while the same host on another port, or a
                    // subdomain, counts as foreign and goes to the browser.
                    if (TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(ConstantUtils.HTTP_URL).getAuthority())) {
                        ret = false;
                    } else {
                        // Hands the foreign link to another app with ACTION_VIEW; ret stays true,
                        // so this WebView does not load it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, in-site navigations included, so each page receives
                // the escaped token JSON and the version through its global setToken and
                // setVersion functions.
                MainActivity.this.web.loadUrl("javascript:setToken('" + escapeJsString(BaseApplication.userInfo) + "')");
                MainActivity.this.web.loadUrl("javascript:setVersion('" + Utils.getVersionName(MainActivity.this) + "')");
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called for failed subresources as well as the main page, so one
                // failed image also shows the toast and hides the spinner.
                Toast.makeText(MainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Fires for each resource the page requests, so the soft keyboard is hidden again
                // and again while a page loads.
                hideSoftKeyboard();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
    }

    /**
     * 返回键：网页可后退时后退，否则双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, returning true, both when it steps back in page history and when it
        // counts toward exiting; other keys return false and stay unhandled here.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * 双击退出程序
     */
    private void exitBy2Click() {
        // The first press sets the flag and starts a Timer whose own thread clears it after 2000
        // ms; a second press inside that window finishes and then calls System.exit(0), which ends
        // the whole process and not just this activity.
        if (isExit == false) {
            isExit = true;
            UIUtils.showToast("再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 调用相机的需重写
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to FcPermissions is what leads to the onPermissionsGranted or
        // onPermissionsDenied calls below.
        FcPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 存储权限
     */
    private void requestUploadPermission() {
        // Request code 9527 marks the storage request; onPermissionsGranted tells requests apart
        // by the permission list and checks the code only for camera.
        FcPermissions.requestPermissions(
                this,
                getString(R.string.prompt_request),
                9527,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 扫描权限
     * 扫描类型不同,RequestCode不同:9525扫码登录,9526扫描业务
     *
     * @param requestCode
     */
    private void requestScanPermission(final int requestCode) {
        // The code passed here returns in onPermissionsGranted and chooses between SDK scan login
        // (9525) and the capture screen (any other code).
        FcPermissions.requestPermissions(
                this,
                getString(R.string.prompt_camera),
                requestCode,
                android.Manifest.permission.CAMERA);
    }

    /**
     * 权限赋予
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the granted permission first and then the request code: 9525 starts the SDK
        // login, and any other camera code opens CaptureActivity, whose result arrives in
        // onActivityResult.
        if (perms.contains(android.Manifest.permission.CAMERA)) {
            if (requestCode == 9525) {//扫描登录
                // Built without a signId, unlike the callback in login; success only shows a toast
                // and leaves the page as it is.
                SignetCoreApi.useCoreFunc(new LoginCallBack(MainActivity.this, BaseApplication.getInstance().getMsspID()) {

                    @Override
                    public void onLoginResult(LoginResult loginResult) {
                        switch (loginResult.getErrCode()) {
                            case "0x00000000":
                                UIUtils.showToast("认证成功");
                                break;
                            case "0x81800009":
                            case "0x8120000B":
                            case "0x8120000A":
                            case "0x8000100B":
                            case "0x14100001":
                                // This group of codes sets MSSP_INVALIDATION as the result and
                                // finishes, the same as in login.
                                MainActivity.this.setResult(ConstantUtils.MSSP_INVALIDATION);
                                MainActivity.this.finish();
                                break;
                            case "0x11000001":
                                UIUtils.showToast(loginResult.getErrMsg());
                                MainActivity.this.finishCurrent();
                                break;
                            default:
                                // Unlike in login, unlisted codes here show the message but leave
                                // the activity open.
                                UIUtils.showToast(loginResult.getErrMsg() + "错误码：" + loginResult.getErrCode());
                                break;
                        }
                        hideLoading();
                    }
                });
            } else {//扫描业务
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, ConstantUtils.QR_CODE_REQUEST_CODE);
            }
        } else if (perms.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }
    }

    /**
     * 扫码结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // A cancelled scan can return without an intent or without extras; either case is ignored.
        if (data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                // result_type 1 carries the decoded text and 2 means the scan failed. Other values
                // are ignored. requestCode is not checked, so results from both CaptureActivity
                // and QRScanActivity (both started with QR_CODE_REQUEST_CODE) land here.
                if (bundle.getInt("result_type") == 1) {
                    String qrResult = bundle.getString("result_string");
                    // Routed through mHandler like the bridge's token and version requests, so one
                    // handler delivers every value sent to the page.
                    Message message = mHandler.obtainMessage();
                    message.obj = qrResult;
                    message.what = ConstantUtils.RETURN_QR_CODE_CONTENT;
                    mHandler.sendMessage(message);
                } else if (bundle.getInt("result_type") == 2) {
                    UIUtils.showToast("二维码扫描失败");
                }
            }
        }
    }

    /**
     * 拒绝认证
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The generic denial toast always shows; then, for camera or storage, FcPermissions checks
        // whether the denial is permanent, given the matching explanation and the setting and
        // cancel labels.
        Toast.makeText(this, R.string.prompt_been_denied, Toast.LENGTH_LONG).show();
        if (perms.contains(android.Manifest.permission.CAMERA)) {
            FcPermissions.checkDeniedPermissionsNeverAskAgain(
                    this,
                    getString(R.string.prompt_camera_need),
                    R.string.setting, R.string.cancel, null, perms);
        } else if (perms.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FcPermissions.checkDeniedPermissionsNeverAskAgain(
                    this,
                    getString(R.string.prompt_we_need),
                    R.string.setting, R.string.cancel, null, perms);
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so bridge
     * methods called on a WebView thread post here and their WebView calls run on the main thread,
     * as WebView requires.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantUtils.RETURN_QR_CODE_CONTENT:
                    returnQRCodeContent((String) msg.obj);
                    break;
                case ConstantUtils.RETURN_TOKEN_CONTENT:
                    returnTokenContent();
                    break;
                case ConstantUtils.RETURN_VERSION_CONTENT:
                    returnVersionContent();
                    break;
                default:
                    break;
            }
            // Returns true for every what value, unknown ones included, so the message is treated
            // as handled in all cases.
            return true;
        }
    });

    //扫码结果
    private ScanEntity scanEntity = new ScanEntity();

    /**
     * Merges the type last stored by setScan with the scanned text, so the JSON sent to
     * getScanCode carries whatever type the page chose most recently; a scan from selectCode
     * reuses that same type.
     */
    private void returnQRCodeContent(String qrCodeContent) {
        scanEntity.setValue(qrCodeContent);
        web.loadUrl("javascript:getScanCode('" + escapeJsString(GsonUtil.gson.toJson(scanEntity)) + "')");
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string in a javascript: URL.
     * Backslash, quote, CR, LF and U+2028/U+2029 would otherwise end or break the literal; for
     * example it's becomes it\'s and a\b becomes a\\b. % becomes \u0025, as the WebView
     * percent-decodes a javascript: URL before running it. A null value becomes the text "null".
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        // Each char is handled on its own, so a surrogate pair passes through unchanged and the
        // other characters keep their order.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("\\u0025"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * 返回token值
     */
    private void returnTokenContent() {
        // Sends the current userInfo, which quit sets to "", so after quit the page would get an
        // empty token string.
        web.loadUrl("javascript:setToken('" + escapeJsString(BaseApplication.userInfo) + "')");
    }

    /**
     * 返回版本信息
     */
    private void returnVersionContent() {
        // Makes the same setVersion call as onPageFinished, for pages that ask for the version
        // again later.
        web.loadUrl("javascript:setVersion('" + Utils.getVersionName(this) + "')");
    }

    /**
     * 销毁界面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //js通信接口
    private class WebBridge {
        /**
         * 扫码登录
         */
        @JavascriptInterface
        public void scan() {
            // Runs on a WebView thread; an empty MSSP ID stops the flow with a toast, otherwise
            // the camera request carries 9525, so a grant leads to the SDK login.
            String msspID = BaseApplication.getInstance().getMsspID();
            if (StringUtils.isEmpty(msspID)) {
                UIUtils.showToast("证书ID未获取到，请重新登录");
            } else {
                requestScanPermission(9525);
            }
        }


        /**
         * 设置扫码类型并申请相机权限
         *
         * @param type 扫码类型
         */
        @JavascriptInterface
        public void setScan(String type) {
            // Stores the type before asking for the camera, so the later returnQRCodeContent can
            // send it back with the scanned text.
            scanEntity.setType(type);
            requestScanPermission(9526);
        }

        /**
         * 取token
         */
        @JavascriptInterface
        public void getToken() {
            // Posted to mHandler because this method runs off the main thread and
            // returnTokenContent calls web.loadUrl.
            Message message = MainActivity.this.mHandler.obtainMessage(ConstantUtils.RETURN_TOKEN_CONTENT);
            MainActivity.this.mHandler.sendMessage(message);
        }

        /**
         * 查询app版本
         */
        @JavascriptInterface
        public void getVersion() {
            // Posted for the same reason as getToken: returnVersionContent also touches the
            // WebView.
            Message message = MainActivity.this.mHandler.obtainMessage(ConstantUtils.RETURN_VERSION_CONTENT);
            MainActivity.this.mHandler.sendMessage(message);
        }

        /**
         * 退出,解绑alias并清除用户信息
         */
        @JavascriptInterface
        public void quit() {
            // finish only schedules the close, so the alias removal and the clearing of userInfo
            // after it still run in this call.
            MainActivity.this.finishCurrent();
            JPushUtil.deleteAlias();
            BaseApplication.userInfo = "";
        }

        /**
         * 调用寻安扫码
         */
        @JavascriptInterface
        public void selectCode() {
            // Unlike setScan, this leaves scanEntity's type unchanged and starts the SDK's
            // QRScanActivity with the same request code as the capture screen.
            Intent intent = new Intent(MainActivity.this, QRScanActivity.class);
            startActivityForResult(intent, ConstantUtils.QR_CODE_REQUEST_CODE);
        }

        /**
         * 极光推送设置alias
         */
        @JavascriptInterface
        public void setUserId(String alias) {
            // Binds this device to the alias the page supplies through JPushUtil; quit and
            // removeAlias remove the binding again.
            JPushUtil.setAlias(alias);
        }

        /**
         * 退出登录解绑alias
         */
        @JavascriptInterface
        public void removeAlias() {
            JPushUtil.deleteAlias();
        }

        @JavascriptInterface
        public void openPush() {
            // resumePush and stopPush switch JPush delivery on or off for the whole app, not only
            // this screen; isPushStopped returns the current state to the page as a JavaScript
            // boolean.
            JPushInterface.resumePush(getApplicationContext());
        }

        @JavascriptInterface
        public void closePush() {
            JPushInterface.stopPush(getApplicationContext());
        }

        @JavascriptInterface
        public boolean isPushStopped() {
            return JPushInterface.isPushStopped(getApplicationContext());
        }
    }
}
