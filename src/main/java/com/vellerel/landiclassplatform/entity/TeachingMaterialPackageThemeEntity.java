/*
 * Groups MaterialPackageDetailEntity lessons by theme name; data is an ArrayList of themes, each
 * holding its own list of lessons.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeachingMaterialPackageThemeEntity extends BaseEntity{

    public ArrayList<MaterialPackageTheme> data;

    public class MaterialPackageTheme implements Serializable{
        public String theme_name;
        public ArrayList<MaterialPackageDetailEntity> lessons;
    }
}
