/*
 * Drops the current client by closing connections and listening again on serverPort. It restarts
 * tracking if the server state is OFF, then clears the shown client to an empty IP and port 0.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

class ResetClientDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ResetClientDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    // With a null locationHelper the socket steps are skipped, but the display is still cleared
    // and refreshed.
    if (this.activity.locationHelper != null)
    {
      this.activity.locationHelper.closeConnections();
      this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
      this.activity.isServerRunning = true;
    }
    if (this.activity.serverState == ServiceState.OFF)
      this.activity.startTracking();
    this.activity.displayClientPort = 0;
    this.activity.displayClientIp = "";
    this.activity.updateStatusText();
  }
}
