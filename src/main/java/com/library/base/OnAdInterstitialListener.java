/*
 * One argument-free callback; implementers resume whatever step waited on the ad.
 */
package com.library.base;

/**
 * Called when the flow may go on after an interstitial: it was closed, failed to load, or none was
 * shown.
 */
public interface OnAdInterstitialListener {
    void onNext();
}
