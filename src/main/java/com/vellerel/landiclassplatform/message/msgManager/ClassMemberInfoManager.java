package com.vellerel.landiclassplatform.message.msgManager;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Description : 当前教室内的成员(用户id)
 * Ids are added when a user joins the room and removed when the user leaves. The teaching screen
 * clears the set when a class starts; TIMMsgManager sends one-to-one messages to every id here.
 */
public class ClassMemberInfoManager {
    private static final String TAG = "ClassMemberInfoManager";
    private static volatile ClassMemberInfoManager instance;
    /**
     * Written from the UI thread and read from the IM and RTC callback threads, so every access
     * holds the lock.
     */
    private final Set<String> mUserIdSet = new LinkedHashSet<>();

    private ClassMemberInfoManager() {
    }

    public static ClassMemberInfoManager getInstance() {
        if (instance == null) {
            synchronized (ClassMemberInfoManager.class) {
                if (instance == null) {
                    instance = new ClassMemberInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty id is ignored; an id already in the room is kept once.
     */
    public void addId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (mUserIdSet) {
            mUserIdSet.add(id);
        }
        LogUtil.i(TAG, "className:ClassMemberInfoManager methodName:addId\tid:" + id);
    }

    public void removeId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (mUserIdSet) {
            mUserIdSet.remove(id);
        }
        LogUtil.i(TAG, "className:ClassMemberInfoManager methodName:removeId\tid:" + id);
    }

    public void clear() {
        synchronized (mUserIdSet) {
            mUserIdSet.clear();
        }
        LogUtil.i(TAG, "className:ClassMemberInfoManager methodName:clear");
    }

    /**
     * 当前在教室里的用户id
     *
     * @return a copy, so the caller may iterate it while users join or leave
     */
    public Set<String> getCurrentUserId() {
        synchronized (mUserIdSet) {
            return new HashSet<>(mUserIdSet);
        }
    }
}
