/*
 * Serializable preview bundle holding one pdf entry, a list of video entries, and three identifier
 * strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class PreviewDicEntity implements Serializable {

	public PreviewDataEntity pdf;
	public List<PreviewDataEntity> videos;
	public String mid;
	public String source;
	public String classId;
}
