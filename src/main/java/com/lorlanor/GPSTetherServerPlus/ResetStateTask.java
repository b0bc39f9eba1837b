/*
 * Runs on the timer's thread: cancels the run-time timer, clears its flag and sets OFF before
 * startConnection, so serving restarts from a stopped state.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.util.TimerTask;

/**
 * RunInBg's StopTimerTask: after the 50 s wait, serving starts again.
 */
class ResetStateTask extends TimerTask
{
  final RunInBg service;

  ResetStateTask(RunInBg service)
  {
    this.service = service;
  }

  public void run()
  {
    if (this.service.runTimeTimer != null)
      this.service.runTimeTimer.cancel();
    this.service.isRunTimeTimerActive = false;
    this.service.currentState = ServiceState.OFF;
    this.service.startConnection();
  }
}
