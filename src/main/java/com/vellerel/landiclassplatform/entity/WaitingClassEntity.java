/*
 * Holds one page of a paged class-list response. The paging counters are kept as strings, and the
 * page's items are a list of CommonResultEntity objects under result.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.ArrayList;

public class WaitingClassEntity extends BaseEntity {

    /**
     * data : {"total":"100","page":"10","total_page":"2","page_size":"50","result":[{"classId":"xx","csid":"xxx","pid":"xxx","startTime":"xxx","endTime":"xxx","title":"xxx","nickname":"xxx","teacher":{"id":"xxx","nickname":"xxx","avatar":"xxx"},"type":"xxx","expect_student":"xxx","class_type":"xxx","status":"xxx"}]}
     */
    public Data data;

    /**
     * total, page, total_page and page_size are all strings. A caller must parse them before any
     * arithmetic, such as checking whether page has reached total_page to stop paging.
     */
    public class Data{
        /**
         * total : 100
         * page : 10
         * total_page : 2
         * page_size : 50
         * result : [{"classId":"xx","csid":"xxx","pid":"xxx","startTime":"xxx","endTime":"xxx","title":"xxx","nickname":"xxx","teacher":{"id":"xxx","nickname":"xxx","avatar":"xxx"},"type":"xxx","expect_student":"xxx","class_type":"xxx","status":"xxx"}]
         */

        public String total;
        public String page;
        public String total_page;
        public String page_size;
        /**
         * The type is ArrayList rather than List, so any value assigned here must be an ArrayList.
         */
        public ArrayList<CommonResultEntity> result;
    }


}
