package com.alvano.jiaoyue.View.Utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dp2px(int dp) {//dp转px
        // The cast truncates: 3dp at density 1.5 gives 4px, not 5.
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }
}
