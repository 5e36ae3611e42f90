package com.galratra.driverapp.beta;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.galratra.driversapp";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "GalraTra_GooglePlayHosted";
  public static final int VERSION_CODE = 5080000;
  public static final String VERSION_NAME = "5.08p-d";
  public static final boolean NEW_BRANCH = false;
}
