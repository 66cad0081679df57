/*
 * Serializable preview item with a path, a name and a picture string.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class PreviewDataEntity implements Serializable{

    public String path;
    public String name;
    public String pic;

}
