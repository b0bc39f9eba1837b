/*
 * Restarts tracking only if the server state is OFF, then cancels the dialog.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

class StopDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  StopDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (this.activity.serverState == ServiceState.OFF)
      this.activity.startTracking();
    dialog.cancel();
  }
}
