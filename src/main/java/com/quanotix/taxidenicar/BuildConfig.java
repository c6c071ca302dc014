package com.quanotix.taxidenicar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
