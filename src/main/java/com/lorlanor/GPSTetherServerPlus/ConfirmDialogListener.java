/*
 * On confirmation, cancels the dialog, clears isRestartAllowed and then calls shutdown(2).
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

class ConfirmDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ConfirmDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    // The flag is cleared before shutdown runs, so it is already false during the shutdown.
    this.activity.isRestartAllowed = false;
    this.activity.shutdown(2);
  }
}
