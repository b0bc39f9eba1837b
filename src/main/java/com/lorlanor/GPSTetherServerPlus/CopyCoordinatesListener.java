/*
 * Copies the text after the first colon of the latitude/longitude label to the clipboard and shows
 * a short toast.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

class CopyCoordinatesListener
  implements View.OnClickListener
{
  final MainActivity activity;

  CopyCoordinatesListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    ClipboardManager clipboardManager = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    String latLonLabel = this.activity.latLonText.getText().toString();
    // indexOf returns -1 when there is no colon, which gives substring(0), so the whole label is
    // copied. For example, "Lat: 1,2" yields " 1,2" with its leading space.
    String coordinates = latLonLabel.substring(1 + latLonLabel.indexOf(":"));
    clipboardManager.setText(coordinates);
    Toast.makeText(this.activity.context, "Latitude & Longitude copied", Toast.LENGTH_SHORT).show();
  }
}
