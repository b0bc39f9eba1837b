/*
 * Returns true after showing the about dialog, so the click counts as handled and goes no further.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.preference.Preference;

/**
 * The "aboutDeveloper" preference: shows the about dialog.
 */
class SettingsClickListener
  implements Preference.OnPreferenceClickListener
{
  final PreferencesSettings settings;

  SettingsClickListener(PreferencesSettings settings)
  {
    this.settings = settings;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    this.settings.showAboutDialog();
    return true;
  }
}
