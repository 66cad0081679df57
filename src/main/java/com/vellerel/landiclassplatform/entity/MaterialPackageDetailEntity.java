/*
 * Serializable lesson record with an id, title and poster, learned and selected flags, and a main
 * and a backup PDF field.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class MaterialPackageDetailEntity implements Serializable {

    public String id;
    public String title;
    public boolean learned;
    public boolean selected;
    public String class_pdf;
    public String class_pdf_backup;
    public String poster;
    @Override
    public String toString() {
        return "MaterialPackageDetailEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", learned=" + learned +
                ", selected=" + selected +
                ", class_pdf='" + class_pdf + '\'' +
                ", class_pdf_backup='" + class_pdf_backup + '\'' +
                ", poster='" + poster + '\'' +
                '}';
    }
}
