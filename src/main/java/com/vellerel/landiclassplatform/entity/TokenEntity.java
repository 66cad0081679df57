/*
 * Wraps a single token string under data.
 */
package com.vellerel.landiclassplatform.entity;

public class TokenEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public String token;
    }
}
