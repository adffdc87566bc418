// Stand-in for the ad service's ad size: `a` is the banner size that the app reads.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize a = new AdSize();
}
