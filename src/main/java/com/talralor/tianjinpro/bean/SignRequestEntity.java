/*
 * Request body built with setters and sent as JSON with the keys type and des.
 */
package com.talralor.tianjinpro.bean;

/**
 * 获取登录signId的请求体
 */
public class SignRequestEntity {
    private String type;
    private String des;

    public void setType(String type) {
        this.type = type;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
