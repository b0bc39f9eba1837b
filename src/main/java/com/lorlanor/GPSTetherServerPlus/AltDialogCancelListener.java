/*
 * Inherits DialogCancelListener's click handling unchanged; only the constructor is defined.
 */
package com.lorlanor.GPSTetherServerPlus;

/**
 * Closes the about dialog.
 */
class AltDialogCancelListener extends DialogCancelListener
{
  AltDialogCancelListener(PreferencesSettings settings)
  {
    super(settings);
  }
}
