/*
 * Holds fake-response types, and the nested Biz interface declares no members.
 */
package com.vellerel.landiclassplatform.http;

public interface HttpFakeResponse {
    /**
     * 策略
     */
    interface Biz {

    }
}
