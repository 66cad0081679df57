/*
 * Describes one animation by id, page, name, type and event.
 */
package com.vellerel.landiclassplatform.entity;

public class H5AnimationDataEntity {

    public String am_id;
    public int am_page;
    public String am_name;
    public String am_type;
    public String am_event;// 动画动作

}
