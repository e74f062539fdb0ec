/*
 * Reports whether the app or its caller holds a given permission; Logger uses it for the
 * external-storage write permission.
 */
package com.dranevik.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Permissions {
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static boolean checkPermission(Context ctx, String permission) {
        int res = ctx.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
