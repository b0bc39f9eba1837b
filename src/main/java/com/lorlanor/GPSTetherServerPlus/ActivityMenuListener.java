/*
 * Calls shutdown(2) on the main activity when a menu item is clicked, and returns false so the
 * click is not reported as consumed.
 */
package com.lorlanor.GPSTetherServerPlus;

import com.actionbarsherlock.view.MenuItem;

class ActivityMenuListener
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  ActivityMenuListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public boolean onMenuItemClick(MenuItem item)
  {
    this.activity.shutdown(2);
    return false;
  }
}
