package com.belnotra.androidhurricanesapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.justhurricanes.app.jax";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wjxt";
  public static final int VERSION_CODE = 151;
  public static final String VERSION_NAME = "5.10";
}
