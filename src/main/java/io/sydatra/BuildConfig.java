package io.sydatra;

public final class BuildConfig {
  public static final String VERSION = "2.50.0-20200814-5b33de2";

  public static final String NAME = "mpos.core";

  private BuildConfig() {
  }
}
