/*
 * Handles a dialog button click by cancelling the dialog it was clicked in, and does nothing else.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  CancelDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
