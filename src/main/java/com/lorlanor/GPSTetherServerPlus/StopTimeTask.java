/*
 * Writes the current time in ms as decimal text to the private file GPSStopTime, replacing any
 * earlier one, for MainActivity.readStopTime; a failed write is ignored.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.io.FileOutputStream;
import java.util.TimerTask;

/**
 * RunInBg's RuntimeEndTask: records the stop time, then handleTrialEnded stops serving.
 */
class StopTimeTask extends TimerTask
{
  final RunInBg service;

  StopTimeTask(RunInBg service)
  {
    this.service = service;
  }

  public void run()
  {
    try
    {
      FileOutputStream outputStream = this.service.openFileOutput("GPSStopTime", 0);
      outputStream.write(String.valueOf(System.currentTimeMillis()).getBytes());
      outputStream.close();
    }
    catch (Exception exception)
    {
    }
    // Client polling stops before the trial-end handling runs.
    this.service.connectionTimer.cancel();
    this.service.handleTrialEnded();
  }
}
