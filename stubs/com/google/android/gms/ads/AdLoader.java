// Stand-in for the Google Mobile Ads SDK (an ad service, not served by a registry). It serves
// native ads with no network: each requested ad arrives later on the main looper, as from the real
// service, and an empty ad unit id fails with a LoadAdError.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    /** Numbers the ads this process serves, so that each one reads differently. */
    private static int served;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pending;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * This stub delivers all count ads, one post each, while the SDK caps a request at five ads
     * and may deliver fewer.
     */
    public void loadAds(AdRequest request, int count) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(() -> adListener.onAdFailedToLoad(new LoadAdError("Invalid ad unit id")));
            return;
        }
        pending += count;
        for (int i = 0; i < count; i++) {
            handler.post(() -> {
                pending--;
                nativeAdListener.onNativeAdLoaded(new NativeAd("Sponsored app " + ++served));
            });
        }
    }

    /** True while ads of the last request have still to be delivered. */
    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub, while the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
