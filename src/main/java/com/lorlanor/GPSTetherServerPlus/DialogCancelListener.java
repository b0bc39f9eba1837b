/*
 * Cancels the dialog on any button click; which is ignored, so one instance can serve the positive
 * and negative buttons alike.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;

/**
 * Closes a settings-screen dialog.
 */
class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final PreferencesSettings settings;

  DialogCancelListener(PreferencesSettings settings)
  {
    this.settings = settings;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
