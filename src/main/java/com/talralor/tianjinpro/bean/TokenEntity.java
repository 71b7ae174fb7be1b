/*
 * Filled from the token JSON; the field names follow the response's snake_case keys, and only code
 * and msg have getters for checks.
 */
package com.talralor.tianjinpro.bean;

/**
 * 换取token的返回，code为0时成功；整个对象以JSON交给页面
 */
public class TokenEntity {
    private int code;
    private String msg;
    private String access_token;
    private String token_type;
    private String refresh_token;
    private long expires_in;
    private String scope;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
