package com.example.appUpdate.activities;

import androidx.recyclerview.widget.GridLayoutManager;

class NativeAdSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final ConfigFetchListener fetchListener;
    final InstallappsActivity activity;

    @Override
    public int getSpanSize(int i) {
        // Ad rows span all spanCount columns; other items take one. The row's type tells, since a
        // skipped slot or a search shifts the positions.
        return this.activity.adapter.getItemViewType(i) == InstalledAppsAdapter.TYPE_AD ? this.activity.spanCount : 1;
    }

    NativeAdSpanLookup(ConfigFetchListener configFetchListener, InstallappsActivity installappsActivity) {
        this.fetchListener = configFetchListener;
        this.activity = installappsActivity;
    }
}
