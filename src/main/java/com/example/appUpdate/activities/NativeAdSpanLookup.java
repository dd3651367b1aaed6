package com.example.appUpdate.activities;

import androidx.recyclerview.widget.GridLayoutManager;

class NativeAdSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final ConfigFetchListener outer;
    final InstallappsActivity activity;

    @Override
    public int getSpanSize(int i) {
        // Ad rows span all spanCount columns; other items take one. These positions must match the
        // indices used in ConfigFetchListener.
        return (i == 6 || i == 13 || i == 20 || i == 27 || i == 34) ? this.activity.spanCount : 1;
    }

    NativeAdSpanLookup(ConfigFetchListener configFetchListener, InstallappsActivity installappsActivity) {
        this.outer = configFetchListener;
        this.activity = installappsActivity;
    }
}
