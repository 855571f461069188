package com.lanvilin.duoyou;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.duocaimohe.duoyou";
  public static final String FLAVOR = "yingyongbao_new";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.4.1";
  public static final String UMENG_CHANNEL = "yingyongbao_new";
}
