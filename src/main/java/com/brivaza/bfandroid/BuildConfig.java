package com.brivaza.bfandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brivaza.fyntv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 310303120;
  public static final String VERSION_NAME = "3.3.12";
  public static final String API_SIGNING_KEY = "API_SIGNING_KEY_PLACEHOLDER";
  public static final String GitHash = "72dc2b06";
  public static final String BuildNumber = "0";
  public static final String GitBranch = "hash";
}
