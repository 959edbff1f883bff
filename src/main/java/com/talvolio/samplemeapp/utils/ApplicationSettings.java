/*
 * Holds app-wide compile-time values: a debug switch and a platform name string.
 */
package com.talvolio.samplemeapp.utils;

public class ApplicationSettings {
    public static final boolean DEBUG = true;
    public static final String PLATFORM = "ANDROID";
}
