// Stand-in for Firebase Remote Config (not served by a registry): what addOnConfigUpdateListener
// returns; remove() stops the listener from getting further updates.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
