/*
 * Holds server endpoint URLs, built from two base addresses, and integer codes used for requests
 * and results.
 */
package com.talralor.tianjinpro.utils;

public class ConstantUtils {
    public static String HTTP_URL = "https://app-server.example/wa-outer-app-server";
    private static String AUTH_SERVER_URL = "https://app-server.example/oauth2-outer/";
    /**
     * The auth base ends with a slash, so paths are appended without one.
     */
    public static String GET_LOGIN_SIGN = AUTH_SERVER_URL + "enter/sendAuthdata";
    public static String GET_TOKEN = AUTH_SERVER_URL + "oauth/token";
    /**
     * Built once when the class loads; assigning a new HTTP_URL later does not change this value.
     */
    public static String TOKEN_TO_BASE = HTTP_URL + "/token_to_base";
    public static String CHECK_UPDATE ="https://app-server.example/wa-inner-server-sys/version/newVersion";



    /**
     * example001登录页免登
     */
    public static final int LOGIN = 1008;

    /**
     * app组网租户（企业）用户信息失效
     */
    public static final int MSSP_INVALIDATION = 1009;

    // 请求码必须是在0-65535的范围内
    public static final int QR_CODE_REQUEST_CODE = 1001;
    /**
     * 返回扫描二维码内容
     */
    public static final int RETURN_QR_CODE_CONTENT = 10005;

    /**
     * 返回token内容，此处可能还有个人认证的需要返回token
     */
    public static final int RETURN_TOKEN_CONTENT = 10006;

    /**
     * 返回当前app的基础信息
     */
    public static final int RETURN_VERSION_CONTENT = 10007;

}
