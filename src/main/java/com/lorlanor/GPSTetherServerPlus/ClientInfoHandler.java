/*
 * Copies the "clientIP" and "clientPort" values from each message onto the activity, then
 * refreshes its status text on this handler's thread.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.os.Handler;
import android.os.Message;

class ClientInfoHandler extends Handler
{
  final MainActivity activity;

  ClientInfoHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    this.activity.displayClientIp = message.getData().getString("clientIP");
    this.activity.displayClientPort = message.getData().getInt("clientPort");
    this.activity.updateStatusText();
  }
}
