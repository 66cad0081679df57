/*
 * Paged class history response. data holds one page of CommonResultEntity records plus total,
 * page, page size and page count, all as strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

/**
 * 历史课程
 */
public class ClassHistoryEntity extends BaseEntity{
    public Data data;

    public class Data{
        public String total;
        public List<CommonResultEntity> result;
        public String page;
        public String page_size;
        public String total_page;

    }
}
