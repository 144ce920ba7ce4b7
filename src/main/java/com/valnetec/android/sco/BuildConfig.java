package com.valnetec.android.sco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnetec.android.sco";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_pro";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "1.03.79";
}
