/*
 * Loads native ads once Remote Config has been fetched and activated, and merges them into the
 * activity's grid. onComplete reads the ad unit, builds an AdLoader asking for five ads and stores
 * it in the shared holder. Each ad that arrives goes through onNativeAdLoaded, which collects it
 * in nativeAds. When the loader has finished, the apps are rebuilt into displayList with an ad
 * before apps 6, 13, 20, 27 and 34, and the adapter is refreshed. An ad that arrives after the
 * activity is destroyed is released instead.
 */
package com.example.appUpdate.activities;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class ConfigFetchListener implements OnCompleteListener {
    final FirebaseRemoteConfig remoteConfig;
    final InstallappsActivity activity;
    final NativeAdHolder holder;

    private void onNativeAdLoaded(InstallappsActivity activity, NativeAdHolder holder, NativeAd nativeAd) {
        Log.d("--->Native Ad", "Native Ad Loaded");
        if (activity.isDestroyed()) {
            nativeAd.destroy();
            Log.d("--->Native Ad", "Native Ad Destroyed");
        } else {
            activity.nativeAds.add(nativeAd);
            // The merge runs only when the loader reports it is no longer loading, which happens
            // with the last ad of the batch. Ads that arrive earlier are only added to nativeAds.
            if (!holder.getAdLoader().isLoading()) {
                activity.gridLayoutManager.setSpanSizeLookup(new NativeAdSpanLookup(this, activity));
                // The merge starts again from the apps, so each app is listed once.
                activity.displayList.clear();
                // j counts the ads already placed, so each slot takes the next ad in arrival
                // order.
                int j = 0;
                for (int i = 0; i < activity.installedCount; i++) {
                    // At these indices the ad goes before appList entry i.
                    if (i == 6 || i == 13 || i == 20 || i == 27 || i == 34) {
                        try {
                            // If fewer than five ads arrived, get(j) throws, the catch skips that
                            // slot and j stays the same, so every later slot is skipped too.
                            // Example: with two ads and installedCount 30, ads go before apps 6
                            // and 13 and none go before 20 or 27.
                            activity.displayList.add(activity.nativeAds.get(j));
                            j++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("j_value", "j value: "+j);
                    }
                    try {
                        activity.displayList.add(activity.appList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This runs for every ad, so before the last ad arrives the adapter gets displayList
            // as it was last built, which can still be empty.
            activity.adapter.setDisplayList(activity.displayList);
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            String adUnit = this.remoteConfig.getString("admobe_native_download");
            AdLoader adLoader = new AdLoader.Builder(this.activity, adUnit).forNativeAd(nativeAd ->
                    this.onNativeAdLoaded(this.activity,  this.holder, nativeAd)).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("--->Native Ad", "Native Ad Failed To Load");
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            // Five ads are requested, one for each insertion index.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
            // The holder is shared with RemoteConfigCallback, so a later update's loader replaces
            // this one, and isLoading checks then follow the newer loader.
            this.holder.setAdLoader(adLoader);
        }

    }

    ConfigFetchListener(FirebaseRemoteConfig remoteConfig, InstallappsActivity activity,
     NativeAdHolder holder) {
        this.remoteConfig = remoteConfig;
        this.activity = activity;
        this.holder = holder;
    }
}
