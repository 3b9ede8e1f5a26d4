/*
 * Shared constants for this package: a log tag, action strings for applet install, watch connect
 * and disconnect, Bluetooth enable and disable, and pair and unpair, plus a version code and name.
 */
package com.qualcomm.toq.smartwatch.api.v1.deckofcards;

/**
 * Fields declared in an interface are implicitly public, static and final, so the repeated
 * modifiers below change nothing.
 */
public interface Constants {
    
    String TAG = "DeckOfCards";
    
    static final String TOQ_INSTALL_APPLET_INTENT = "com.qualcomm.toq.smartwatch.install.applet";
    
     // Intents for watch connection 
    static final String TOQ_WATCH_CONNECTED_INTENT =
            "com.qualcomm.toq.smartwatch.connected";
    static final String TOQ_WATCH_DISCONNECTED_INTENT =
            "com.qualcomm.toq.smartwatch.disconnected";
    
    // Bluetooth state intents
    static final String BLUETOOTH_DISABLED_INTENT =
            "com.qualcomm.toq.smartwatch.bluetooth.disabled";
    static final String BLUETOOTH_ENABLED_INTENT =
            "com.qualcomm.toq.smartwatch.bluetooth.enabled";
    
    static final String TOQ_WATCH_PAIRED_INTENT =
            "com.qualcomm.toq.smartwatch.paired";
    static final String TOQ_WATCH_UNPAIRED_INTENT =
            "com.qualcomm.toq.smartwatch.unpaired";
    
    /**
     * A static final primitive set from a literal is a compile-time constant, so code compiled
     * against it keeps the old value until it is recompiled.
     */
    static final int VERSION_CODE = 140;
    static final String VERSION_NAME = "v1.4.0";
}
