/*
 * Forwards JPush alias requests. handleAction checks the bean, then calls setAlias or deleteAlias
 * with the caller's sequence and the application context, and logs the request once it has been
 * issued. Tag operations and unknown action codes are logged and dropped. The outcome of a request
 * is not handled here. One lazily created, stateless instance is shared through getInstance.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名设置
 * <p>
 * Each request carries a sequence number chosen by the caller, which JPush uses to match its
 * answer to the request.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    /**
     * 设置别名（覆盖之前的别名）
     */
    public static final int ACTION_SET = 2;

    /**
     * 删除别名
     */
    public static final int ACTION_DELETE = 3;

    private TagAliasOperatorHelper() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and exactly once, even if first calls happen concurrently, without explicit locking.
     */
    private static class Singleton {
        private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();
    }

    public static TagAliasOperatorHelper getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 处理别名操作
     *
     * @param sequence     请求序号
     * @param tagAliasBean 要执行的操作，只处理 isAliasAction 为 true 的别名操作
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (context == null || tagAliasBean == null) {
            LogUtil.e(TAG, "className:TagAliasOperatorHelper methodName:handleAction\tcontext or tagAliasBean is null");
            return;
        }
        if (!tagAliasBean.isAliasAction) {
            LogUtil.e(TAG, "className:TagAliasOperatorHelper methodName:handleAction\tonly alias actions are supported:" + tagAliasBean);
            return;
        }
        // Prefers the application context, which outlives any single screen, and falls back to the
        // given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        switch (tagAliasBean.action) {
            case ACTION_SET:
                // A set with a null or empty alias is rejected before reaching JPush; delete needs
                // no alias, so it has no such check.
                if (TextUtils.isEmpty(tagAliasBean.alias)) {
                    LogUtil.e(TAG, "className:TagAliasOperatorHelper methodName:handleAction\talias is empty");
                    return;
                }
                JPushInterface.setAlias(appContext, sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(appContext, sequence);
                break;
            default:
                // Any other code, for example 1, is logged here and returns early, so the success
                // log below is skipped.
                LogUtil.e(TAG, "className:TagAliasOperatorHelper methodName:handleAction\tunsupported action:" + tagAliasBean.action);
                return;
        }
        LogUtil.i(TAG, "className:TagAliasOperatorHelper methodName:handleAction\tsequence:" + sequence + "\t" + tagAliasBean);
    }

    /**
     * 一次别名操作
     */
    public static class TagAliasBean {
        /**
         * ACTION_SET 或 ACTION_DELETE
         */
        public int action;
        /**
         * Read only for ACTION_SET; ignored when deleting.
         */
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{" +
                    "action=" + action +
                    ", alias='" + alias + '\'' +
                    ", isAliasAction=" + isAliasAction +
                    '}';
        }
    }
}
