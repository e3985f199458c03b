/*
 * Stand-in for the mobile ads SDK (no ad service is reachable here; see README): the initialization status.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
