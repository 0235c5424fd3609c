package com.quadavio.platform.hgsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavio.platform.hgsdk";
  public static final String SDK_CLIENT_CONFIG = "";
  public static final String BUILD_TYPE = "release";
  public static final String HG_VERSION_NAME = "2.15.0";
  public static final int HG_VERSION_CODE = 21500;
}
