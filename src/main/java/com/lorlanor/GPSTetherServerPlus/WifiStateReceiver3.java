package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiStateReceiver3 extends BroadcastReceiver
{
  final MainActivity activity;

  WifiStateReceiver3(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // 0 is disabling, 1 disabled and 4 WIFI_STATE_UNKNOWN. A missing extra also reads as 4.
    int wifiState = intent.getIntExtra("wifi_state", 4);
    if (this.activity.runState.isInRange())
    {
      // In the licensed path, the state is only marked OFF and a notification posted; shutdown is
      // not called. Enabling and enabled states are ignored in both branches.
      switch (wifiState)
      {
      case 0:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(30, "WiFi disabled.", true);
        break;
      case 1:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(30, "WiFi disabled.", true);
        break;
      case 4:
        this.activity.serverState = ServiceState.OFF;
        this.activity.postNotification(31, "WiFi error.", true);
        break;
      default:
        break;
      }
    }
    else
    {
      // Unlicensed: shuts down and sets OFF without a notification.
      switch (wifiState)
      {
      case 0:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      case 1:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      case 4:
        this.activity.shutdown(0);
        this.activity.setState(ServiceState.OFF);
        break;
      default:
        break;
      }
    }
  }
}
