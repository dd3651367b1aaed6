/*
 * Ad listener attached to the native ad loader that NativeAdLoadListener builds; when a load fails
 * it only writes a debug log entry and does nothing else.
 */
package com.example.appUpdate.activities;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class AdFailureListener extends AdListener {
    final NativeAdLoadListener loadListener;

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("--->Native Ad", "Native Ad Failed To Load");
    }

    AdFailureListener(NativeAdLoadListener nativeAdLoadListener) {
        this.loadListener = nativeAdLoadListener;
    }
}
