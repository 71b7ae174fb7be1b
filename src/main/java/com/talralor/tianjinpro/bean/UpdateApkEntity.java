/*
 * Response of the version check, filled from JSON by field name. data is null when there is no
 * newer version, so callers must check it before reading DataBean.
 */
package com.talralor.tianjinpro.bean;

/**
 * 版本检查的返回，code为200时成功，data为最新版本(无新版本时为null)
 */
public class UpdateApkEntity {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Field names mirror the upper-case keys inside data, so they must not be renamed to Java
     * style; the class is static so it can be built without an outer object.
     */
    public static class DataBean {
        private String VERSIONNUM;
        private String UPDATETEXT;
        private String FILEPATH;

        public String getVERSIONNUM() {
            return VERSIONNUM;
        }

        public String getUPDATETEXT() {
            return UPDATETEXT;
        }

        public String getFILEPATH() {
            return FILEPATH;
        }
    }
}
