/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): the certificates on the device.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.Map;

public class GetUserListResult {
    private final Map<String, String> userListMap;

    public GetUserListResult(Map<String, String> userListMap) {
        this.userListMap = userListMap;
    }

    /** msspID -> user name, in the order the certificates were added. */
    public Map<String, String> getUserListMap() {
        return userListMap;
    }
}
