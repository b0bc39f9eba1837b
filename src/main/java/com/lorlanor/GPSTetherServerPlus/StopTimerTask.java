/*
 * Runs on the timer thread to cancel stopTimer, clear isWaitingFreeEdition and set the server
 * state to OFF. It then sends empty message 1 to lockHandler.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.util.TimerTask;

class StopTimerTask extends TimerTask
{
  final MainActivity activity;

  StopTimerTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    if (this.activity.stopTimer != null)
      this.activity.stopTimer.cancel();
    this.activity.isWaitingFreeEdition = false;
    this.activity.serverState = ServiceState.OFF;
    this.activity.lockHandler.sendEmptyMessage(1);
  }
}
