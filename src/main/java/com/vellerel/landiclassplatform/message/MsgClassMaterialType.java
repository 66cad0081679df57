/*
 * Message with type 685 that reports a class's material type. The constructor sets the type and
 * creates an empty Data.
 */
package com.vellerel.landiclassplatform.message;

public class MsgClassMaterialType extends MsgHead{
    public Data data;

    public MsgClassMaterialType() {
        type = TYPE_CLASS_MATERIAL_TYPE;
        data = new Data();
    }

    public class Data {
        public String type;               //资源类型
        public String classid;
    }
}
