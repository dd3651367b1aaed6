package com.example.appUpdate.activities;

import androidx.recyclerview.widget.GridLayoutManager;

class AdSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final NativeAdLoadListener loadListener;
    final InstallappsActivity activity;

    @Override
    public int getSpanSize(int i) {
        // Positions 6 and 15 are where NativeAdLoadListener places its two ads, and each one spans
        // the full row.
        return (i == 6 || i == 15) ? this.activity.spanCount : 1;
    }

    AdSpanLookup(NativeAdLoadListener nativeAdLoadListener, InstallappsActivity installappsActivity) {
        this.loadListener = nativeAdLoadListener;
        this.activity = installappsActivity;
    }
}
