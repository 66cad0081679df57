/*
 * A paged list of CommonResultEntity results, with the page, page size, total count and total page
 * count.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class MakeupClassEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public int page;
        public int page_size;
        public int total;
        public int total_page;
        public List<CommonResultEntity> result;
    }
}
