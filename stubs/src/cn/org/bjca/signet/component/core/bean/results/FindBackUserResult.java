/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): a certificate retrieval's answer.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class FindBackUserResult {
    private final String errCode;
    private final String errMsg;
    private final String msspID;

    public FindBackUserResult(String errCode, String errMsg, String msspID) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.msspID = msspID;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getMsspID() {
        return msspID;
    }
}
