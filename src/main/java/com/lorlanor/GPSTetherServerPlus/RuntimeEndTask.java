/*
 * Runs on the timer thread at the end of the run time. It writes the current time in milliseconds
 * as text to the private file "GPSStopTime" and shuts the activity down. When runState is in range
 * it also posts notification 40. It then cancels the run timer and sends empty message 0 to
 * lockHandler.
 */
package com.lorlanor.GPSTetherServerPlus;

import java.io.FileOutputStream;
import java.util.TimerTask;

class RuntimeEndTask extends TimerTask
{
  final MainActivity activity;

  RuntimeEndTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    long stopTime = System.currentTimeMillis();
    try
    {
      // Mode 0 is MODE_PRIVATE, so each run replaces any earlier stop time in the file.
      FileOutputStream outputStream = this.activity.openFileOutput("GPSStopTime", 0);
      outputStream.write(String.valueOf(stopTime).getBytes());
      outputStream.close();
    }
    catch (Exception exception)
    {
      // A write failure only records error 9008, and the shutdown below still runs.
      this.activity.errors.add(new ErrorEntry(9008, "Inserting time into file"));
    }
    if (this.activity.runState.isInRange())
    {
      this.activity.shutdown(0);
      if (this.activity.isFullVersion)
        this.activity.postNotification(40, "Examplesoft GPS Tether. Runtime ended", true);
      else
        this.activity.postNotification(40, "GPS Tether Trial. Runtime ended", true);
    }
    else
    {
      this.activity.shutdown(0);
    }
    // The flags are cleared before lockHandler is told, so its message sees the run timer as
    // inactive.
    if (this.activity.runTimer != null)
      this.activity.runTimer.cancel();
    this.activity.isRunTimerActive = false;
    this.activity.lockHandler.sendEmptyMessage(0);
  }
}
