/*
 * Handles two message codes. Code 0 starts tracking and shows errors when isFullVersion is false,
 * but when it is true it calls shutdown(1) and sets RUN_TIME_ENDED. Any other code starts tracking
 * and shows errors.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.os.Handler;
import android.os.Message;

class StopHandler extends Handler
{
  final MainActivity activity;

  StopHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    if (message.what == 0)
    {
      if (!this.activity.isFullVersion)
      {
        this.activity.startTracking();
        this.activity.showErrors(false);
        return;
      }
      this.activity.shutdown(1);
      this.activity.setState(ServiceState.RUN_TIME_ENDED);
      return;
    }
    this.activity.startTracking();
    this.activity.showErrors(false);
  }
}
