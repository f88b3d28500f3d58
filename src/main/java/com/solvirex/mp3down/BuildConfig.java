package com.solvirex.mp3down;

/**
 * Build constants, written by hand because no Android Gradle plugin generates them here.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.solvirex.mp3down";
}
