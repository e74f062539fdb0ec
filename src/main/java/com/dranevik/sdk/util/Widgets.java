package com.dranevik.sdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Widgets {

    /**
     * Inflates with no parent, so the layout's root view is returned; it is attached later, e.g.
     * through WindowManager.addView.
     */
    public static View inflate(Context ctx, int layoutId) {
        return LayoutInflater.from(ctx).inflate(layoutId, null);
    }
}
