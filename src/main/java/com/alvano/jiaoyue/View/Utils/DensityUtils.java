/*
 * Converts dp to pixels using the system display density.
 */
package com.alvano.jiaoyue.View.Utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dp2px(int dp) {//dp转px
        // Rounds to nearest: 3dp at density 1.5 gives 5px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
