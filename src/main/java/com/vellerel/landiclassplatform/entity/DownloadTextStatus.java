/*
 * Empty class with no fields or methods.
 */
package com.vellerel.landiclassplatform.entity;

public class DownloadTextStatus {
}
