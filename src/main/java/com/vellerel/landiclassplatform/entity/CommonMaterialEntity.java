/*
 * Serializable teaching material description. It has main and backup URLs for the material, the
 * tch copy, previews, and the animation and micro lesson videos, along with cover, picture, names,
 * a PDF MD5 and image PDF. It also holds an animation course and lists of videos, preview videos
 * and voices.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonMaterialEntity implements Serializable {

    public String mainurl;
    public String backurl;
    public String tch_mainurl;
    public String tch_backurl;
    public String pic;
    public String cname;
    public String mname;
    public String pdf_md5;
    public String image_pdf;
    public String prev_mainurl;
    public String prev_backurl;
    public String mdl;//动画视频url
    public String bdl;//动画视频url
    public String prev_mdl;//微课视频url
    public String prev_bdl;//微课视频url
    public CommonAnimationCourse animation_course;
    public String mid;//教材id
    public String cover;//教材封面 最新版打造表
    public ArrayList<CommonVideoEntity> videos;
    public ArrayList<CommonVideoEntity> preview_videos;

    public ArrayList<CommonVoiceEntity> voices;
}
