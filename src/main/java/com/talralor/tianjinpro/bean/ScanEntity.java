/*
 * Has only setters: the object is filled in code and turned into JSON, so the field names become
 * the keys.
 */
package com.talralor.tianjinpro.bean;

/**
 * 扫码结果，以JSON回传页面：{"type":..,"value":..}
 */
public class ScanEntity {
    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
