/*
 * Stand-in for the mobile ads SDK (no ad service is reachable here; see README): a load error.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
