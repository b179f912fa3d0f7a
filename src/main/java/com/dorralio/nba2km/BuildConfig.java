package com.dorralio.nba2km;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dorralio.nba2km";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleArm64v8a";
  public static final int VERSION_CODE = 6000099;
  public static final String VERSION_NAME = "2.20.0.6000099";
  // Fields from product flavor: google
  public static final String FLAVOR_platform = "google";
  // Fields from product flavor: arm64v8a
  public static final String FLAVOR_abi = "arm64v8a";
}
