/*
 * Serializable interactive-preview payload: a preview URL, mid, source and classId.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class RNInteractivePreviewEntity implements Serializable{


    public String preview_url;
    public String mid;
    public String source;
    public String classId;

}
