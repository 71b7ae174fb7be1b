/*
 * Dispatches one alias or tag operation to JPushInterface. The call is chosen from isAliasAction
 * and action, and the caller's sequence number is passed along so the push SDK's asynchronous
 * reply can be matched to it. The static sequence field always holds the number after the last one
 * used. Combinations with no case, such as ACTION_GET for tags or ACTION_ADD for aliases, fall out
 * of the switch and are only logged.
 */
package com.talralor.tianjinpro.receiver;

import android.content.Context;

import com.talralor.tianjinpro.utils.Logger;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 别名和标签操作：把 TagAliasBean 按 action 交给推送 SDK，
 * action 1 增加、2 设置、3 删除、5 查询、6 查询绑定状态；isAliasAction 区分别名和标签。
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";

    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_GET = 5;
    public static final int ACTION_CHECK = 6;

    /** 下一次操作使用的序号 */
    public static int sequence = 1;

    /**
     * Created eagerly; the class keeps no per-instance state, so one object serves all callers.
     */
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    /**
     * 处理一次别名或标签操作
     *
     * @param context  上下文
     * @param sequence 本次操作的序号
     * @param bean     操作内容
     */
    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // Each operation takes its own number; the next one gets the following number.
        TagAliasOperatorHelper.sequence = sequence + 1;
        if (bean.isAliasAction) {
            switch (bean.action) {
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, bean.alias);
                    return;
                case ACTION_DELETE:
                    JPushInterface.deleteAlias(context, sequence);
                    return;
                case ACTION_GET:
                    JPushInterface.getAlias(context, sequence);
                    return;
            }
        } else {
            switch (bean.action) {
                case ACTION_ADD:
                    JPushInterface.addTags(context, sequence, bean.tags);
                    return;
                case ACTION_SET:
                    JPushInterface.setTags(context, sequence, bean.tags);
                    return;
                case ACTION_DELETE:
                    JPushInterface.deleteTags(context, sequence, bean.tags);
                    return;
                case ACTION_CHECK:
                    // Every tag is checked with the same sequence number, so several replies share
                    // that one number.
                    for (String tag : bean.tags) {
                        JPushInterface.checkTagBindState(context, sequence, tag);
                    }
                    return;
            }
        }
        // Reached only when no case returned, e.g. action 4, or ACTION_CHECK with isAliasAction
        // set.
        Logger.w(TAG, "unsupported action " + bean.action + " isAliasAction=" + bean.isAliasAction);
    }

    /**
     * 一次别名或标签操作的内容
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
