/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): a login's answer.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class LoginResult {
    private final String errCode;
    private final String errMsg;
    private final String signDataJobId;

    public LoginResult(String errCode, String errMsg, String signDataJobId) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.signDataJobId = signDataJobId;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }
}
