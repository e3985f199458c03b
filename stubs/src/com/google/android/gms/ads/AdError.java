/*
 * Stand-in for the mobile ads SDK (no ad service is reachable here; see README): an ad error.
 */
package com.google.android.gms.ads;

public class AdError {
}
