/*
 * Wraps a list of MaterialPackageDetailEntity lessons under data.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class TeachingMaterialClassPackageDetailEntity extends BaseEntity {

    public List<MaterialPackageDetailEntity> data;
}
