/*
 * Serializable record for a classmate or the current student: sid, handwriting board type code,
 * contact handles, nickname, picture, an int like count and the last award.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

/**
 * @Description: 一起上课的学生和我自己
 */
public class CommonStudentsEntity implements Serializable {
    public String sid;
    public String palette_type;// 手写板类型 1为无手写板 2为非QcPu 3为QcPu 终端
    public String skype;
    public String qq;
    public String nickname;
    public String pic;
    public int like_num;// 点赞数
    public CommonLastAwardsInfoEntity lastAwardsInfo;
}
