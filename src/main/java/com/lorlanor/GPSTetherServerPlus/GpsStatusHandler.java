/*
 * Runs on the looper it was created on and, for each bundle TetherServer sends, sets RunInBg's
 * currentState and shows exactly one notification.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Turns TetherServer's fixes and provider states into RunInBg's notifications: 20 on a fix, 21
 * while waiting for data, 31 when a provider is out of service.
 */
class GpsStatusHandler extends Handler
{
  final RunInBg service;

  GpsStatusHandler(RunInBg service)
  {
    this.service = service;
  }

  public void handleMessage(Message message)
  {
    Bundle data = message.getData();
    // GPSStatus wins over NetworkStatus, and a bundle with neither counts as 2, the waiting case;
    // example: NetworkStatus 0 alone gives notification 31 with "Network location unavailable."
    int status = data.getInt("GPSStatus", data.getInt("NetworkStatus", 2));
    if (data.containsKey("location"))
    {
      // A fix goes through showStatusNotification; the two other cases use showNotification with
      // the error flag set.
      this.service.currentState = ServiceState.LOCK;
      this.service.showStatusNotification(20, "Connected to port " + this.service.serverPort + ". Location Lock-On.");
    }
    else if (status == 0)
    {
      this.service.currentState = ServiceState.ON;
      this.service.showNotification(31, (data.containsKey("GPSStatus") ? "GPS" : "Network location") + " unavailable.", true);
    }
    else
    {
      this.service.currentState = ServiceState.ON;
      this.service.showNotification(21, "Connected to port:" + this.service.serverPort + ". Waiting for location data.", true);
    }
  }
}
