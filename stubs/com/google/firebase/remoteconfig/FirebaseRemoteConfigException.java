// Stand-in for Firebase Remote Config (not served by a registry): a failure of real-time updates.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
