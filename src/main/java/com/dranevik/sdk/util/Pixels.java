package com.dranevik.sdk.util;

import android.content.Context;

public class Pixels {

    /**
     * Rounds to the nearest pixel for the screen density of the context.
     */
    public static int dpToPx(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
