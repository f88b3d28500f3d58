/*
 * Stand-in for the ad service's banner size in dp (not served by any registry).
 */
package com.google.android.gms.ads;

public final class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
