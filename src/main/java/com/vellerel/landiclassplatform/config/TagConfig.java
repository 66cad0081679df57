/*
 * A single shared log tag string for use across classes.
 */
package com.vellerel.landiclassplatform.config;

public interface TagConfig {
    String TAG_VELLEREL = "TAG_VELLEREL";
}
