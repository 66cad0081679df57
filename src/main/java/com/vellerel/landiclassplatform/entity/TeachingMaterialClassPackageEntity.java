/*
 * Lists material packages, each with id, title, poster and description strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class TeachingMaterialClassPackageEntity extends BaseEntity {

    public List<MaterialClassPackage> data;

    /**
     * A non-static inner class, so creating one needs an enclosing
     * TeachingMaterialClassPackageEntity instance.
     */
    public class MaterialClassPackage implements Serializable{
        public String id;
        public String title;
        public String poster;
        public String description;
        @Override
        public String toString() {
            return "MaterialClassPackage{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", poster='" + poster + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
