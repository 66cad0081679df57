/*
 * Three boolean flags about a forced class exit, each false until set.
 */
package com.vellerel.landiclassplatform.flutter.entity;

public class RNForceExitClassEntity {
    public boolean isRN;
    public boolean isForceExit;
    public boolean isNoAudio;
}
