/*
 * Declares the app-specific permission name as a string constant, nested under a permission holder
 * class.
 */
package com.vellerel.landiclassplatform;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送的消息权限
         */
        public static final String JPUSH_MESSAGE="com.vellerel.landiclassplatform.permission.JPUSH_MESSAGE";
    }
}
