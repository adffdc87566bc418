/*
 * One static helper scales dp to pixels; 3 dp at density 1.5 rounds 4.5 up to 5.
 */
package com.daltevo.laughingsounds.activity;

import android.content.res.Resources;

public class SplashActivity {

    // Converts dp to pixels by the display density
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
