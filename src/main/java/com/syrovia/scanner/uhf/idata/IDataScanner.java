/*
 * A nested broadcast receiver keeps the scanner's stored power mode in step with EMSH status
 * broadcasts. When the mode changes to 0, it powers the reader library on and then runs the
 * scanner's power-on hook.
 */
package com.syrovia.scanner.uhf.idata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import scanner.UhfScanner;

public class IDataScanner
  extends UhfScanner
{
  // Tracks the battery power mode reported by the EMSH status broadcast
  public class EmshStatusBroadcastReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("android.intent.extra.EMSH_STATUS".equalsIgnoreCase(intent.getAction()))
      {
        int sessionStatus = intent.getIntExtra("SessionStatus", 0);
        int powerMode = intent.getIntExtra("BatteryPowerMode", -1);
        // When the SessionStatus bit with value 8 is clear, the mode is forced to 17. When the bit
        // is set, an unchanged mode returns early, so powerOn runs only on a change to 0.
        if ((sessionStatus & 8) != 0)
        {
          if (powerMode == getPowerMode()) {
            return;
          }
          setPowerMode(powerMode);
          if (powerMode == 0)
          {
            getMyLib().powerOn();
            onPowerOn();
          }
        }
        else
        {
          setPowerMode(17);
        }
      }
    }
  }
}
