/*
 * Serializable record of one student: picture, nickname, contact handles, like count and the
 * latest award.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonStudentsList implements Serializable {

	public String sid;
	public String pic;
	public String nickname;
	public String skype;
	public String qq;
	public int like_num;
	public CommonLastAwardsInfo lastAwardsInfo;

}
