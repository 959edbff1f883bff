package com.talvolio.samplemeapp;

import retrofit.RestAdapter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talvolio.samplemeapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.0.1";
    // Fields from build type: release
    public static final String base_api_url = "https://api.app.example";
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.NONE;
    public static final String gcm_project_id = "SampleMeKey";
    public static final String shared_preferences_key = "SampleMeKey";
    public static final String system_key = "testKey";
    public static final String website_url = "http://app.example/";
}
