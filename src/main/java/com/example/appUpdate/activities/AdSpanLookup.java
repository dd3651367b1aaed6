package com.example.appUpdate.activities;

import androidx.recyclerview.widget.GridLayoutManager;

class AdSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final NativeAdLoadListener loadListener;
    final InstallappsActivity activity;

    @Override
    public int getSpanSize(int i) {
        // Each of NativeAdLoadListener's ads spans the full row, wherever a skipped slot or a
        // search puts it.
        return this.activity.adapter.getItemViewType(i) == InstalledAppsAdapter.TYPE_AD ? this.activity.spanCount : 1;
    }

    AdSpanLookup(NativeAdLoadListener nativeAdLoadListener, InstallappsActivity installappsActivity) {
        this.loadListener = nativeAdLoadListener;
        this.activity = installappsActivity;
    }
}
