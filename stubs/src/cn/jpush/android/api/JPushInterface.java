// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): keeps the stopped flag,
// the alias and the tags in this device's SharedPreferences; no network, no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 停止推送 */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    /** 恢复推送 */
    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    /** 推送是否已停止 */
    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** 设置别名 */
    public static void setAlias(Context context, int sequence, String alias) {
        // Only saves and logs the alias. The JPush SDK registers it with its server and reports
        // the outcome to a JPushMessageReceiver, which this stub never calls.
        prefs(context).edit().putString("alias", alias).apply();
        Log.d(TAG, "setAlias sequence=" + sequence + " alias=" + alias);
    }

    /** 删除别名 */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        Log.d(TAG, "deleteAlias sequence=" + sequence);
    }

    /** 查询别名，结果写入日志 */
    public static void getAlias(Context context, int sequence) {
        // Writes the alias to the log, whereas the JPush SDK delivers it to a JPushMessageReceiver
        // callback.
        Log.d(TAG, "getAlias sequence=" + sequence + " alias=" + prefs(context).getString("alias", null));
    }

    /** 设置标签（覆盖原有标签） */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, new HashSet<>(tags));
        Log.d(TAG, "setTags sequence=" + sequence + " tags=" + tags);
    }

    /** 增加标签 */
    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = loadTags(context);
        all.addAll(tags);
        saveTags(context, all);
        Log.d(TAG, "addTags sequence=" + sequence + " tags=" + all);
    }

    /** 删除标签 */
    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = loadTags(context);
        all.removeAll(tags);
        saveTags(context, all);
        Log.d(TAG, "deleteTags sequence=" + sequence + " tags=" + all);
    }

    /** 查询标签绑定状态，结果写入日志 */
    public static void checkTagBindState(Context context, int sequence, String tag) {
        Log.d(TAG, "checkTagBindState sequence=" + sequence + " tag=" + tag + " bind=" + loadTags(context).contains(tag));
    }

    private static Set<String> loadTags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
    }
}
