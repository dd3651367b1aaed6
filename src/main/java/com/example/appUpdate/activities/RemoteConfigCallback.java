/*
 * Handles real-time Remote Config updates registered by loadRemoteConfig. It shares the first
 * fetch's config, activity and ad holder, so the second ad load works on the same loader slot and
 * lists.
 */
package com.example.appUpdate.activities;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

class RemoteConfigCallback implements ConfigUpdateListener {
    final FirebaseRemoteConfig remoteConfig;
    final InstallappsActivity activity;
    final NativeAdHolder holder;

    @Override
    public void onUpdate(ConfigUpdate configUpdate) {
        // activate() makes the newly fetched values current. When it completes,
        // NativeAdLoadListener reloads ads, but only if the task succeeded.
        this.remoteConfig.activate().addOnCompleteListener(new NativeAdLoadListener(this));
    }

    @Override
    public void onError(FirebaseRemoteConfigException firebaseRemoteConfigException) {
    }

    RemoteConfigCallback(FirebaseRemoteConfig remoteConfig, InstallappsActivity activity, NativeAdHolder holder) {
        this.remoteConfig = remoteConfig;
        this.activity = activity;
        this.holder = holder;
    }
}
