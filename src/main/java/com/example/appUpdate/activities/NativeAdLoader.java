/*
 * Builds an AdLoader for the given unit and requests one ad. When the ad arrives, it inflates
 * item_native_ad, writes the headline into it and makes it the container's only child. A failure
 * is only logged, so the container keeps whatever it held before. Nothing keeps a reference to the
 * loader or the ad, so each call starts a separate request.
 */
package com.example.appUpdate.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

/**
 * Loads one native ad and shows it in a container of the activity.
 */
public class NativeAdLoader {
    private final Activity activity;
    private final Context context;

    public NativeAdLoader(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void loadNativeAd(String adUnitId, ViewGroup container) {
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(nativeAd -> {
            // An ad that arrives after the activity is gone is destroyed instead of shown.
            if (activity.isDestroyed()) {
                nativeAd.destroy();
                return;
            }
            // The cast requires the root of item_native_ad to be a TextView. Passing the container
            // with attachToRoot false gives the view proper layout params without adding it yet.
            TextView adView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_native_ad, container, false);
            adView.setText(nativeAd.getHeadline());
            // Clearing first means a later ad replaces the earlier one instead of stacking under
            // it.
            container.removeAllViews();
            container.addView(adView);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("--->Native Ad", "Native Ad Failed To Load: " + loadAdError.getMessage());
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
