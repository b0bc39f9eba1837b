package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * RunInBg's WifiStateReceiver3: Wi-Fi disabling, disabled (0, 1) or unknown (4) stops serving.
 */
class WifiStateReceiver extends BroadcastReceiver
{
  final RunInBg service;

  WifiStateReceiver(RunInBg service)
  {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent)
  {
    int wifiState = intent.getIntExtra("wifi_state", 4);
    if (wifiState != 0 && wifiState != 1 && wifiState != 4)
      return;
    if (this.service.serverStatus.isInRange())
      this.service.showNotification(wifiState == 4 ? 31 : 30, wifiState == 4 ? "WiFi error." : "WiFi disabled.", true);
    else
      this.service.handleStop(0, false);
    this.service.currentState = ServiceState.OFF;
  }
}
