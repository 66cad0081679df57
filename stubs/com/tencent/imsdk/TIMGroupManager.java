// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): createGroup calls back
// onSuccess with the group id, applyJoinGroup and quitGroup call back onSuccess.
package com.tencent.imsdk;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callback) {
        if (callback == null) {
            return;
        }
        if (param == null) {
            callback.onError(6017, "invalid parameters");
            return;
        }
        // Without a set group id this passes back the group name, and no server is contacted,
        // unlike the Tencent IM SDK, which creates the group on its server and returns the id it
        // assigns.
        callback.onSuccess(param.groupId != null ? param.groupId : param.groupName);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Parameters of a new group */
    public static class CreateGroupParam {
        private String groupType;
        private String groupName;
        private String groupId;
        private TIMGroupAddOpt addOption;

        public CreateGroupParam(String type, String name) {
            this.groupType = type;
            this.groupName = name;
        }

        public CreateGroupParam setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public CreateGroupParam setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public CreateGroupParam setGroupType(String groupType) {
            this.groupType = groupType;
            return this;
        }

        public CreateGroupParam setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
            return this;
        }
    }
}
