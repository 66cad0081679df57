/*
 * Serializable old-preview payload: a list of videos and one PDF item, both PreviewDataEntity,
 * plus source, mid and classId.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class RNOldPreviewDicEntity implements Serializable{

    public List<PreviewDataEntity> videos;
    public PreviewDataEntity pdf;
    public String source;
    public String mid;
    public String classId;

}
