// Stand-in for Firebase Remote Config (not served by a registry): a real-time config update.
package com.google.firebase.remoteconfig;

/**
 * Holds nothing in this stub, unlike Firebase's, whose getUpdatedKeys names the changed keys.
 */
public class ConfigUpdate {
}
