/*
 * Builds a market details link from this app's package name and starts it; startActivity throws
 * ActivityNotFoundException when no app handles that scheme.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's store page.
 */
class RateAppClickListener
  implements Preference.OnPreferenceClickListener
{
  final PreferencesSettings settings;

  RateAppClickListener(PreferencesSettings settings)
  {
    this.settings = settings;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    this.settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.settings.getPackageName())));
    return true;
  }
}
