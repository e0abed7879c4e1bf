package com.tv7.app;

import com.tv7.app.config.ApiConfigurable;
import com.tv7.app.config.FinnishApi;

/**
 * BuildConfig for fi.taivas.tv7.app.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.taivas.tv7.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "finnish";
  public static final int VERSION_CODE = 201700;
  public static final String VERSION_NAME = "2.2";
  public static final ApiConfigurable API_PATH = new FinnishApi();
}
