/*
 * Wraps one MsgClassMaterialType, which the constructor sets and callers read through the public
 * field.
 */
package com.vellerel.landiclassplatform.entity;

import com.vellerel.landiclassplatform.message.MsgClassMaterialType;

public class EventClassMaterialType {
    public MsgClassMaterialType mMsgClassMaterialType;

    public EventClassMaterialType(MsgClassMaterialType mMsgClassMaterialType) {
        this.mMsgClassMaterialType = mMsgClassMaterialType;
    }
}
