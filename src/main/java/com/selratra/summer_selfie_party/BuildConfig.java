package com.selratra.summer_selfie_party;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selratra.summer_selfie_party";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "GOOGLEPLAY";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.0";
}
