package com.talralor.tianjinpro.utils;

import com.talralor.tianjinpro.base.BaseApplication;
import com.talralor.tianjinpro.receiver.TagAliasOperatorHelper;

import java.util.Set;

/**
 * Each method builds a TagAliasBean and hands it to TagAliasOperatorHelper with the shared
 * sequence. Alias and tag methods reuse codes (ACTION_SET in setAlias and setTag, ACTION_DELETE
 * in both deletes), and only isAliasAction tells them apart here.
 */
public class JPushUtil {
    /**
     * 设置别名  account_id
     *
     * @param userID 用户（会员）ID
     */
    public static void setAlias(String userID) {
        //调用JPush API设置Alias
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.alias = userID;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 删除别名  account_id
     */
    public static void deleteAlias() {
        // The bean carries no alias, only the action code and the flag.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }


    /**
     * 获取别名  account_id
     */
    public static void getAlias() {
        // Nothing is returned here; any result is handled by TagAliasOperatorHelper.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_GET;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }


    /**
     * 设置行业标签
     *
     * @param industryClassification 行业标签
     */
    public static void setTag(Set<String> industryClassification) {
        // Uses ACTION_SET, the same as setAlias; the tag set is passed in as given.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.tags = industryClassification;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 增加标签
     *
     * @param industryClassification 行业标签
     */
    public static void addTag(Set<String> industryClassification) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_ADD;
        tagAliasBean.tags = industryClassification;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 删除标签
     *
     * @param industryClassification 行业标签
     */
    public static void deleteTags(Set<String> industryClassification) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        tagAliasBean.tags = industryClassification;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 查询标签
     *
     * @param industryClassification 行业标签
     */
    public static void checkTagBindState(Set<String> industryClassification) {
        // Nothing is returned here; any bind state is handled by TagAliasOperatorHelper.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_CHECK;
        tagAliasBean.tags = industryClassification;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(BaseApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }
}
