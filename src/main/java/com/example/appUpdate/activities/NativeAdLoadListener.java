package com.example.appUpdate.activities;

import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ad loading after a real-time config update. As in ConfigFetchListener, each ad is inserted
 * before the app at that index.
 */
class NativeAdLoadListener implements OnCompleteListener {
    final RemoteConfigCallback configCallback;

    private void onNativeAdLoaded(InstallappsActivity activity, NativeAdHolder holder,
                                  NativeAd nativeAd) {
        Log.d("--->Native Ad", "Native Ad Loaded");

        // An ad that arrives after the activity is gone is destroyed instead of shown.
        if (activity.isDestroyed()) {
            nativeAd.destroy();
            Log.d("--->Native Ad", "Native Ad Destroyed");
            return;
        }
        activity.nativeAds.add(nativeAd);
        if (!holder.getAdLoader().isLoading()) {
            // Full-width rows for the ads
            activity.gridLayoutManager.setSpanSizeLookup(new AdSpanLookup(this, activity));
            // The merge starts again from the apps, so each app is listed once.
            activity.displayList.clear();
            int j = 0;
            for (int i = 0; i < activity.installedCount; i++) {
                // Add native ads at certain indices
                if (i == 6 || i == 14) { // Add native ads before the 6th and 14th apps
                    try {
                        // Fails when fewer ads than slots have loaded; that ad is then skipped.
                        activity.displayList.add(activity.nativeAds.get(j)); // Use the current index for nativeAds
                        j++;// Increment index
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("j_value", "j vale" + j);
                }


                // Add app data
                try {
                    activity.displayList.add(activity.appList.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        activity.adapter.setDisplayList(activity.displayList);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            String adUnit = this.configCallback.remoteConfig.getString("admobe_native_download");
            // Only the ads of this load fill the two slots.
            this.configCallback.activity.nativeAds.clear();
            AdLoader adLoader = new AdLoader.Builder(this.configCallback.activity, adUnit).forNativeAd(nativeAd -> this.onNativeAdLoaded(this.configCallback.activity, this.configCallback.holder, nativeAd)).withAdListener(new AdFailureListener(this)).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            // Two ads, one for each slot.
            adLoader.loadAds(new AdRequest.Builder().build(), 2);
            this.configCallback.holder.setAdLoader(adLoader);
        }
    }

    NativeAdLoadListener(RemoteConfigCallback remoteConfigCallback) {
        this.configCallback = remoteConfigCallback;
    }
}
