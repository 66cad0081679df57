/*
 * Looks up resource ids by name in this app's drawable or mipmap resources.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.base.MyApplication;

public class ResourceUtil {

    /**
     * 根据名称获取资源id
     * @param name 图片资源名
     * @return 图片资源id
     */
    public static int getDrawableResourceByName(String name){
        // getIdentifier returns 0 when no drawable of that name exists, so callers must check for
        // 0 before using the id.
        return MyApplication.getInstance().getResources()
                .getIdentifier(name, TYPE_RESOURCE_DRAWABLE, MyApplication.getInstance().getPackageName());
    }
    /**
     * 根据名称获取资源id
     * @param name 图片资源名
     * @return 图片资源id
     */
    public static int getMipmapResourceByName(String name){
        return MyApplication.getInstance().getResources()
                .getIdentifier(name, TYPE_RESOURCE_MIPMAP, MyApplication.getInstance().getPackageName());
    }

    /**
     * 图片资源
     */
    public static final String TYPE_RESOURCE_DRAWABLE                   = "drawable";
    public static final String TYPE_RESOURCE_MIPMAP                   = "mipmap";
}
