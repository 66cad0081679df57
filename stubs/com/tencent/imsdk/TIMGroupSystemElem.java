// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): a group system
// element: the group it is about, the member who acted and the reason given.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private String groupId;
    private String opUser;
    private String opReason;

    public String getGroupId() {
        return groupId;
    }

    /**
     * @return the acting member (here only its identifier)
     */
    public String getOpGroupMemberInfo() {
        return opUser;
    }

    public String getOpReason() {
        return opReason;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
