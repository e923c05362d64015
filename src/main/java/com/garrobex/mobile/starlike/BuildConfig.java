package com.garrobex.mobile.starlike;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrobex.mobile.starlike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.8";
}
