/*
 * Sets up user identity for the crash reporting, Umeng and JPush services, all from
 * LogFileFactory.getId().
 */
package com.vellerel.landiclassplatform.tool.third;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.vellerel.landiclassplatform.tool.TagAliasOperatorHelper;
import com.vellerel.landiclassplatform.utils.log.LogFileFactory;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

public class ThirdPartManager {

    private static final String TAG = "ThirdPartManager";

    /**
     * Static counter that is raised before each alias request, so the first request uses 2 and
     * later ones never repeat within a process.
     */
    public static int sequence = 1;

    private static final class Singleton {
        private static final ThirdPartManager INSTANCE = new ThirdPartManager();
    }

    public static ThirdPartManager getInstance() {
        return Singleton.INSTANCE;
    }

    private ThirdPartManager() {

    }

    /**
     * 设置登录id
     */
    public void setThirdPartLoginWithId() {
        // Both services receive the same id, so crash and usage records can be matched to one
        // user.
        CrashReport.setUserId(LogFileFactory.getId());
        MobclickAgent.onProfileSignIn(LogFileFactory.getId());
    }


    public void setJPushAlias(Context context) {
        // 查看Jpush是否处于停止状态
        boolean isStopped = JPushInterface.isPushStopped(context);
        LogUtil.i(TAG, "className:ThirdPartManager methodName:setJPushAlias"
                + "\t" + "pushStopped:" + isStopped);
        if (isStopped) {
            // A stopped push service is resumed first, so the alias request that follows is not
            // sent to a stopped service.
            JPushInterface.resumePush(context);
        }

        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        sequence++;
        String id = LogFileFactory.getId();
        // One hard-coded id gets the prefix "testMe"; every other id gets "s", so id 42 becomes
        // alias "s42".
        String alias = TextUtils.equals(id,"741517")? "testMe": "s";
        tagAliasBean.alias = alias + id;
        tagAliasBean.isAliasAction = true;
        LogUtil.i(TAG, "className:LoginModule methodName:setJPushAlias"
                + "\t" + "sequence:" + sequence);
        LogUtil.i(TAG, "className:LoginModule methodName:setJPushAlias"
                + "\t" + "tagAliasBean:" + tagAliasBean.toString());
        TagAliasOperatorHelper.getInstance().handleAction(context, sequence, tagAliasBean);
    }
}
