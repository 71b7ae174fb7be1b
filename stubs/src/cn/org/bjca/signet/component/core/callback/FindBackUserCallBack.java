/*
 * Stand-in for the certificate-signing SDK (not served by any registry here): retrieves a user's
 * certificate onto the device. Run it with SignetCoreApi.useCoreFunc.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;

public abstract class FindBackUserCallBack {
    public final Context context;
    public final String name;
    public final String idNumber;
    public final String orgCode;

    public FindBackUserCallBack(Context context, String name, String idNumber, String orgCode) {
        this.context = context;
        this.name = name;
        this.idNumber = idNumber;
        this.orgCode = orgCode;
    }

    public abstract void onFindBackResult(FindBackUserResult result);
}
