package com.ib.xmlshop;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.mainapp.demobitrix";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = Boolean.parseBoolean("false");
   public static final String FLAVOR = "demobitrix";
   public static final int VERSION_CODE = 90;
   public static final String VERSION_NAME = "4.210.A.0";
}
