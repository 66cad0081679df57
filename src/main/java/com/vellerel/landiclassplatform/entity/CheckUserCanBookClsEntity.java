/*
 * Response that says whether the user can book a class, with the remaining class count as a
 * string.
 */
package com.vellerel.landiclassplatform.entity;

public class CheckUserCanBookClsEntity extends BaseEntity {

    public CanBook data;

    public static class CanBook {
        public boolean can_book_cls;
        public String current_left_cls_nums;
    }
}
