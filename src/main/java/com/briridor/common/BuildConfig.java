package com.briridor.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.briridor.common";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG_FEATURES_ENABLED = false;
}
