/*
 * Stand-in for the mobile ads SDK (no ad service is reachable here; see README): the initialization listener.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
