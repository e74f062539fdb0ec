/*
 * Listens for screen on and off broadcasts and keeps the last state in the static wasScreenOn.
 * While the screen is off, each broadcast can mark the activity as screen-off, and it pauses the
 * current game if one exists. getInstance hands out a single lazily created receiver.
 */
package com.welletra.tarabanyafree.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;

public class ScreenReceiver extends BroadcastReceiver
{
    private static ScreenReceiver _instance; 
  
   public static boolean wasScreenOn = true;

   public static ScreenReceiver getInstance()
   { 
      if (_instance == null)
    	  _instance = new ScreenReceiver();
      return _instance;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      LogSystem.w("ScreenReceiver", "onReceive()");
      // Other actions leave wasScreenOn unchanged, and the checks below still run with that
      // earlier value.
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
      {
         wasScreenOn = false;
         LogSystem.w("ScreenReceiver", "Intent.ACTION_SCREEN_OFF");
      }
      else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
      {
         wasScreenOn = true;
         LogSystem.w("ScreenReceiver", "Intent.ACTION_SCREEN_ON");
      }
      
      // All three conditions must hold, so the activity is marked only once while the screen stays
      // off and it is not focused.
      if (!SPActivity.getActivity().isWindowFocus() && !SPActivity.getActivity().isScreenOff() && !wasScreenOn)
      {
         SPActivity.getActivity().setScreenOff(true);
      }
      
      if (!wasScreenOn && TarabanyaActivity.getInstance().getGame() != null) {
    	  TarabanyaActivity.getInstance().getGame().onPause();
      }
      
      LogSystem.w("ScreenReceiver", "wasScreenOn = " + wasScreenOn);
   }
}
