/*
 * setAdKeys loads in-app defaults, fetches and activates remote config, then in the completion
 * callback picks an ad unit and starts an interstitial load. A loaded ad is kept in a field that
 * showInterstitial reads, so calling show before the load finishes does nothing. The callback runs
 * whether or not the fetch succeeded, so a failed fetch still loads an ad with the values already
 * active or the defaults.
 */
package com.example.appUpdate.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

/**
 * Loads an interstitial whose ad unit comes from remote config, and shows it once it has loaded.
 */
public class InterstitialAdManager {
    private final Activity activity;
    private final Context context;
    private InterstitialAd interstitialAd;

    public InterstitialAdManager(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Takes the ad unit id from remote config under key, or testKey's value when key has none.
     */
    public void setAdKeys(String key, String testKey) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener fires on completion whether the fetch succeeded or failed; it does not
        // check the task's result.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            String adUnit = remoteConfig.getString(key);
            // Remote config returns an empty string rather than null for a key with no value, so
            // emptiness is what triggers the fallback.
            if (adUnit.isEmpty()) {
                adUnit = remoteConfig.getString(testKey);
            }
            InterstitialAd.load(context, adUnit, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Set only from this ads callback and read by showInterstitial; no
                            // other code here sets or clears it.
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("--->Interstitial Ad", "Interstitial Ad Failed To Load");
                        }
                    });
        });
    }

    /** Shows the interstitial if one has loaded; does nothing otherwise. */
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
