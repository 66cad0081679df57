/*
 * Serializable holder for three string fields that describe a last award.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonLastAwardsInfo implements Serializable {
	public String sid;
	public String award_time;
	public String award_id;
}
