/*
 * Runs on the timer thread to detect a stale fix. It compares the current time with the device
 * time of the last stored fix. When more than staleLocationMs has passed, it posts status 1 for
 * GPS if GPS is enabled, or else for the network provider if that is enabled.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask
{
  final TetherServer service;

  LocationTimeoutTask(TetherServer service)
  {
    this.service = service;
  }

  public void run()
  {
    // Reports a stale fix when no location arrived within the allowed time
    if (System.currentTimeMillis() - this.service.locationRecord.getTimeOfDevice() > this.service.staleLocationMs)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      if (this.service.gpsEnabled)
        bundle.putInt("GPSStatus", 1);
      else if (this.service.networkEnabled)
        bundle.putInt("NetworkStatus", 1);
      // With neither provider enabled, a message with an empty bundle is still sent.
      message.setData(bundle);
      this.service.handler.sendMessage(message);
    }
  }
}
