/*
 * File preview log payload: super() fills perf, then prv_mtr is created so its url and page can be
 * set directly.
 */
package com.vellerel.landiclassplatform.utils.log.ali.entity;

/**
 * 文件资料预览，日志实体
 */

public class AliPrevMtrEntity extends AliLogEntity {
    public String cid;
    public previewMaterial prv_mtr;
    public String ua;

    public AliPrevMtrEntity() {
        super();
        this.prv_mtr = new previewMaterial();
    }

    public static class previewMaterial {
        public String url;
        public int page;
    }
}
