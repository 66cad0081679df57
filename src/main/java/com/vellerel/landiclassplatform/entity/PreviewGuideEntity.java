/*
 * Eight completion flags, a pad and a mobile variant for each of video, audio, e-material and
 * preview content, all defaulting to false.
 */
package com.vellerel.landiclassplatform.entity;

public class PreviewGuideEntity {

    public boolean padVideoContentIsFinished;
    public boolean mobileVideoContentIsFinished;
    public boolean padAudioContentIsFinished;
    public boolean mobileAudioContentIsFinished;
    public boolean padEMaterialIsFinished;
    public boolean mobileEMaterialIsFinished;
    public boolean padPreviewContentIsFinished;
    public boolean mobilePreviewContentIsFinished;

}
