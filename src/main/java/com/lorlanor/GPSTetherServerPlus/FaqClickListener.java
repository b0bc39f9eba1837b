/*
 * Starts a view intent for a fixed web address from the settings screen and returns true so the
 * click counts as handled.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the FAQ web page.
 */
class FaqClickListener
  implements Preference.OnPreferenceClickListener
{
  final PreferencesSettings settings;

  FaqClickListener(PreferencesSettings settings)
  {
    this.settings = settings;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    this.settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplesoft.example/faq")));
    return true;
  }
}
