/*
 * Process-wide static state: whether a class is in progress and that class's id.
 */
package com.vellerel.landiclassplatform.entity;

public class GlobalVariables {

    // 判断是否正在上课
    public static boolean isInTeachingActivity;
    // 当前正在上课的classId
    public static String classIdNowHaving;

}
