/*
 * Reads device facts from the platform: the model and product strings, the status bar height from
 * the system dimen resource, and a snapshot of the battery. getBatteryState reads the sticky
 * ACTION_BATTERY_CHANGED broadcast without subscribing a receiver and folds its status, plug type,
 * level and scale into a BatteryState.
 */
package com.dranevik.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;

public class Device {

    public static final String POWER_CONNECTED = "power_connected";
    public static final String POWER_DISCONNECTED = "power_disconnected";

    public static final String BATTERY_PLUGGED_WIRELESS = "battery_plugged_wireless";
    public static final String BATTERY_PLUGGED_AC = "battery_plugged_ac";
    public static final String BATTERY_PLUGGED_USB = "battery_plugged_usb";

    public static String getTechName() {
        return Build.MODEL;
    }

    public static String getMarketName() {
        return Build.PRODUCT;
    }

    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        try {
            // Looked up by name in the android package; an id of 0 means no such resource, and the
            // result then stays 0.
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {

        }

        return result;
    }

    public static BatteryState getBatteryState(Context ctx) {
        Context appCtx = ctx.getApplicationContext();

        // Passing a null receiver returns the last sticky broadcast without registering anything.
        Intent batteryIntent = appCtx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a device on a charger at 100% reports
        // POWER_CONNECTED.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        String chargingState = isCharging ? POWER_CONNECTED : POWER_DISCONNECTED;

        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        String chargePlugStr = null;

        // USB, AC and wireless are mapped. When the device is not charging, or uses any other
        // plug type, chargePlug stays null.
        if (isCharging) {
            if (usbCharge) {
                chargePlugStr = BATTERY_PLUGGED_USB;
            }

            if (acCharge) {
                chargePlugStr = BATTERY_PLUGGED_AC;
            }

            if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                chargePlugStr = BATTERY_PLUGGED_WIRELESS;
            }
        }

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryLevel = -1;

        if (level != -1 && scale != -1) {
            // Converts to a percentage: level 45 on scale 50 gives 90.0; if either extra is
            // missing, the value stays -1.
            batteryLevel = (level / (float) scale) * 100.0f;
        }

        return new BatteryState(batteryLevel, chargingState, chargePlugStr);
    }

    /**
     * chargePlug is null unless the device is charging over USB, AC or wireless; batteryLevel is
     * -1 when the level is unknown.
     */
    static public class BatteryState {

        public float batteryLevel;
        public String chargingState;
        public String chargePlug;

        public BatteryState(float batteryLevel, String chargingState, String chargePlug) {
            this.batteryLevel = batteryLevel;
            this.chargingState = chargingState;
            this.chargePlug = chargePlug;
        }
    }
}
