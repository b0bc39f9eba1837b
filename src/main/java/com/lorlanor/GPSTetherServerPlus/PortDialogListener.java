/*
 * On confirming the port dialog, parses the entered port and saves serverPort to default shared
 * preferences under the key from the serverPort string resource. When the activity's prerequisites
 * pass, it restarts listening and tracking.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

class PortDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final EditText portInput;

  PortDialogListener(MainActivity activity, EditText portInput)
  {
    this.activity = activity;
    this.portInput = portInput;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      this.activity.serverPort = Integer.parseInt(this.portInput.getText().toString());
    }
    catch (NumberFormatException numberFormatException)
    {
      // Non-numeric input records error 2005 and keeps the previous serverPort, which is then
      // saved again unchanged.
      this.activity.errors.add(new ErrorEntry(2005, "changeServerPort"));
    }
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(this.activity.getString(R.string.serverPort), this.activity.serverPort);
    editor.commit();
    // If prerequisites fail, the port is saved but no socket is reopened and tracking is not
    // restarted.
    if (!this.activity.checkPrerequisites())
      return;
    if (this.activity.locationHelper != null)
    {
      this.activity.serverPort = this.activity.locationHelper.listenOnPort(this.activity.serverPort);
      this.activity.isServerRunning = true;
      this.activity.updateStatusText();
    }
    // shutdown(1) followed by startTracking runs even when locationHelper is null.
    this.activity.shutdown(1);
    this.activity.startTracking();
  }
}
