/*
 * Serializable animation course file entry: a name, main and backup URLs, and an MD5 value for the
 * file.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonAnimationCourse implements Serializable {

    public String backup_url;
    public String file_md5;
    public String main_url;
    public String name;
}
