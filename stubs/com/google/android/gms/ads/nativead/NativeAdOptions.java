// Stand-in for the Google Mobile Ads SDK (an ad service, not served by a registry): native ad
// options, none of which the stand-in uses.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
