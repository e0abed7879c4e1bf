/*
 * Stand-in for the Google Cast framework, which cannot start here: the real one loads its
 * implementation from Google Play services on the device, and the receiver is a device.
 * Just the members the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
