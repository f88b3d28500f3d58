package com.solvirex.mp3down;

import android.content.Context;

/**
 * What the app knows of the device: its locale, and whether LaunchActivity's region and date check
 * flagged it.
 */
class DeviceInfo {

    private static DeviceInfo instance;

    /**
     * The locale as language and country, for example "en_US".
     */
    final String language;

    boolean flagged = false;

    private DeviceInfo(Context context) {
        language = context.getResources().getConfiguration().locale.toString();
    }

    static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }
}
