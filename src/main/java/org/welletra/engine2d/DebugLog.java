/*
 * Passes the engine's warning and debug messages straight to android.util.Log, keeping the
 * caller's tag.
 */
package org.welletra.engine2d;

import android.util.Log;

/**
 * Engine logging.
 */
public final class DebugLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
