/*
 * Wraps a single CommonResultEntity under data.
 */
package com.vellerel.landiclassplatform.entity;

public class MainClassCheckDataEntity extends BaseEntity{

    public CommonResultEntity data;

}
