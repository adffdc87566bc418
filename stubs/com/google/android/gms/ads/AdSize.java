// Stand-in for the ad service's ad size: BANNER is the size that the app reads.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no size, unlike the real BANNER, which is 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
