package com.evsario.odp.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tj.beeline.odp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "beeline_tj";
  public static final int VERSION_CODE = 16042612;
  public static final String VERSION_NAME = "2.6.2.16042612";
}
