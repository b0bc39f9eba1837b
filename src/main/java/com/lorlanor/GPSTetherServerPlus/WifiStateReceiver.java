/*
 * Handles Wi-Fi state broadcasts for RunInBg. Only the disabling, disabled or unknown states act.
 * If serverStatus.isInRange() holds, it posts notification 31 for unknown or 30 otherwise; if not,
 * it stops the service through handleStop(0, false). Either way currentState ends as OFF.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * RunInBg's WifiStateReceiver3: Wi-Fi disabling, disabled or unknown stops serving.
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
    // A broadcast without the state extra counts as unknown, so it also stops serving and gets the
    // "WiFi error." text.
    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    if (wifiState != WifiManager.WIFI_STATE_DISABLING && wifiState != WifiManager.WIFI_STATE_DISABLED
        && wifiState != WifiManager.WIFI_STATE_UNKNOWN)
      return;
    if (this.service.serverStatus.isInRange())
      this.service.showNotification(wifiState == WifiManager.WIFI_STATE_UNKNOWN ? 31 : 30,
        wifiState == WifiManager.WIFI_STATE_UNKNOWN ? "WiFi error." : "WiFi disabled.", true);
    else
      this.service.handleStop(0, false);
    // This is set on both branches, after the notification or stop, so the service reads as OFF
    // even when only a notification was posted.
    this.service.currentState = ServiceState.OFF;
  }
}
