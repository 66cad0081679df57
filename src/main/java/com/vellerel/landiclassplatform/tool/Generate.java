/*
 * Declares four builders that each return string maps, for login, logout, class join and class
 * exit.
 */
package com.vellerel.landiclassplatform.tool;

import java.util.Map;

public interface Generate {
    Map<String,String> generateUserLogin();
    Map<String,String> generateClassJoin(String classId);
    Map<String,String> generateClassExit(String classId);
    Map<String,String> generateUserLogout();

}
