/*
 * Carries three boolean flags, each false unless set, describing a forced exit.
 */
package com.vellerel.landiclassplatform.rn.rnentity;

/**
 * 强制退出课程实体类
 */
public class RNForceExitClassEntity {
    /**
     * 是否强制退出课程
     */
    public boolean isForceExit;
    public boolean isRN;
    public boolean isNoAudio;
}
