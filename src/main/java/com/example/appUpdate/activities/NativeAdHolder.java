/*
 * A mutable slot: setAdLoader replaces the loader, and getAdLoader returns the last one set, or
 * null if none has been set yet.
 */
package com.example.appUpdate.activities;

import com.google.android.gms.ads.AdLoader;

/**
 * Holds the loader of the latest native ad request, so that the ad callbacks can tell whether it
 * still has ads to deliver.
 */
class NativeAdHolder {
    private AdLoader adLoader;

    void setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    AdLoader getAdLoader() {
        return adLoader;
    }
}
