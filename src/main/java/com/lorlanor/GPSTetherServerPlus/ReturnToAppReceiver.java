/*
 * On the broadcast it stops serving at level 3, opens MainActivity, then stops the service.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * serverclient.END_BGSERVER, sent by TerminateBG when the user taps the notification: serving
 * stops here and MainActivity comes back.
 */
class ReturnToAppReceiver extends BroadcastReceiver
{
  final RunInBg service;

  ReturnToAppReceiver(RunInBg service)
  {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent)
  {
    this.service.handleStop(3, false);
    Intent mainIntent = new Intent(this.service, MainActivity.class);
    // A service has no task of its own, so starting an activity from it requires a new task.
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.service.startActivity(mainIntent);
    this.service.stopSelf();
  }
}
