/*
 * A list of teacher entries, each with an id, page URL, nickname, avatar, a book_available flag
 * and an isFavourite flag that defaults to false.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class TeachingAvailableEntity extends BaseEntity {

    public List<TeachingAvailable> data;

    public static class TeachingAvailable implements Serializable{
        public String tid;
        public String main_page_url;
        public String nickname;
        public boolean book_available;
        public String avatar;
        public boolean isFavourite;
    }

}
