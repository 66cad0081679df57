/*
 * Serializable record of a last award: award id, award time and sid. It is written with
 * writeSerializable in AwardsMapEntity.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonLastAwardsInfoEntity implements Serializable {

    public String award_id;
    public String award_time;
    public String sid;
}
