/*
 * Stand-in for the certificate-signing SDK (not served by any registry here, and a sign-in service that
 * is not rebuilt): keeps the device's certificates, msspID -> user name in the order added, in its own
 * SharedPreferences. No network.
 */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.enums.CertType;

public class SignetToolApi {
    private static final String KEY = "certs";

    public static GetUserListResult getUserList(Context context) {
        return new GetUserListResult(read(context));
    }

    public static void clearCert(Context context, String msspID, CertType certType) {
        Map<String, String> certs = read(context);
        certs.remove(msspID);
        write(context, certs);
    }

    static Map<String, String> read(Context context) {
        Map<String, String> certs = new LinkedHashMap<>();
        try {
            JSONArray pairs = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < pairs.length(); i++) {
                certs.put(pairs.getJSONArray(i).getString(0), pairs.getJSONArray(i).getString(1));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return certs;
    }

    static void write(Context context, Map<String, String> certs) {
        JSONArray pairs = new JSONArray();
        for (Map.Entry<String, String> cert : certs.entrySet()) {
            pairs.put(new JSONArray().put(cert.getKey()).put(cert.getValue()));
        }
        prefs(context).edit().putString(KEY, pairs.toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("signet_stand_in", Context.MODE_PRIVATE);
    }
}
