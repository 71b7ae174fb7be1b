/*
 * Filled from a JSON response; only errCode and signId have getters, and errMsg has none.
 */
package com.talralor.tianjinpro.bean;

/**
 * 获取登录signId的返回，errCode为"0"时成功
 */
public class SignEntity {
    private String errCode;
    private String errMsg;
    private String signId;

    public String getErrCode() {
        return errCode;
    }

    public String getSignId() {
        return signId;
    }
}
