package com.velrato;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrato";
  public static final String BUILD_TYPE = "staging";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "3.4.8";
  public static final String BASE_URL = "https://api.northwind.example/v1/staging/";
  public static final String WEB_VIDEO_URL = "https://www.northwind.example/video/";
  public static final String BITMOVIN_PLAYER_KEY = "YOUR_BITMOVIN_PLAYER_KEY";
  public static final String BITMOVIN_ANALYTICS_KEY = "YOUR_BITMOVIN_ANALYTICS_KEY";
}
