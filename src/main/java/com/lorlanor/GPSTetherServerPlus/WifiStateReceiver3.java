package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiStateReceiver3 extends BroadcastReceiver
{
  final MainActivity activity;

  WifiStateReceiver3(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // A missing extra also reads as WIFI_STATE_UNKNOWN.
    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    if (this.activity.runState.isInRange())
    {
      // While the status is in range, the state is only marked OFF and a notification posted;
      // shutdown is not called. Enabling and enabled states are ignored in both branches.
      switch (wifiState)
      {
      case WifiManager.WIFI_STATE_DISABLING:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(30, "WiFi disabled.", true);
        break;
      case WifiManager.WIFI_STATE_DISABLED:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(30, "WiFi disabled.", true);
        break;
      case WifiManager.WIFI_STATE_UNKNOWN:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(31, "WiFi error.", true);
        break;
      default:
        break;
      }
    }
    else
    {
      // Out of range: shuts down and sets OFF without a notification.
      switch (wifiState)
      {
      case WifiManager.WIFI_STATE_DISABLING:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      case WifiManager.WIFI_STATE_DISABLED:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      case WifiManager.WIFI_STATE_UNKNOWN:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      default:
        break;
      }
    }
  }
}
