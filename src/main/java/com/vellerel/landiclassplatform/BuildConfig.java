package com.vellerel.landiclassplatform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellerel.landiclassplatform";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_And_vivo";
  public static final int VERSION_CODE = 640;
  public static final String VERSION_NAME = "1.6.9.5";
  public static final int API_ENV = 6;
}
