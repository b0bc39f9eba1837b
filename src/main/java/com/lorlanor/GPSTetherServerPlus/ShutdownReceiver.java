/*
 * Stops all serving at level 3 without closing any screen, then stops the service; unlike
 * ReturnToAppReceiver it starts no activity.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * serverclient.END_BGSERVER3, sent when the screen comes back: the service stops, the process
 * stays.
 */
class ShutdownReceiver extends BroadcastReceiver
{
  final RunInBg service;

  ShutdownReceiver(RunInBg service)
  {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent)
  {
    this.service.handleStop(3, false);
    this.service.stopSelf();
  }
}
