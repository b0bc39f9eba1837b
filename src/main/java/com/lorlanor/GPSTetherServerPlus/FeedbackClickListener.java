/*
 * Builds a send intent and lets the user pick an app through a chooser; the subject is fixed at
 * construction.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens a mail to the support addresses, with the app's name and version as subject.
 */
class FeedbackClickListener
  implements Preference.OnPreferenceClickListener
{
  final PreferencesSettings settings;
  private final String subject;

  FeedbackClickListener(PreferencesSettings settings, String subject)
  {
    this.settings = settings;
    this.subject = subject;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // The rfc822 type limits the chooser to mail apps; the recipients come from the settings
    // screen's defaultSupportEmails.
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, this.settings.defaultSupportEmails);
    intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
    this.settings.startActivity(Intent.createChooser(intent, "Send feedback"));
    // True marks the preference click as handled.
    return true;
  }
}
