package io.mpos.java;

public final class BuildConfig {
  private BuildConfig() {
  }

  public static final String VERSION = "2.50.0-20200814-5b33de2";
  public static final String NAME = "io.mpos.java";
  public static final int VERSION_CODE = 24900;
  public static final String VERSION_NAME = "2.50.0-20200814-5b33de2";
  public static final String VERSION_NUMBER = "2.50.0";
  public static final String BUILD = "20200814-5b33de2";
  public static final boolean IS_DEBUG = false;
}
