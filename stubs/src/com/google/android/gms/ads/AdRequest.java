/*
 * Stand-in for the mobile ads SDK (no ad service is reachable here; see README): an ad request with nothing in it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
