/*
 * Reopens the listening socket on serverPort when a location helper exists. It then calls
 * shutdown(1) and startTracking, and cancels the dialog last.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

class ServerResetDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ServerResetDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (this.activity.locationHelper != null)
    {
      this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
      this.activity.isServerRunning = true;
    }
    this.activity.shutdown(1);
    this.activity.startTracking();
    dialog.cancel();
  }
}
