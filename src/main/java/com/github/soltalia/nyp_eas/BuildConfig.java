package com.github.soltalia.nyp_eas;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.github.soltalia.nyp_eas";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.7";
  public static final int VERSION_CODE = 33;
  public static final boolean INCLUDE_TEST_USERS = false;
}
