// Stand-in for the ad service's AdSize: the ad service can't be had here. Only what the app calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
