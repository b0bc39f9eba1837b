/*
 * Pads the bottom of a given layout and the activity's info scroll view by the ad's height once an
 * ad is received. The other ad callbacks do nothing.
 */
package com.lorlanor.GPSTetherServerPlus;

import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class AdLayoutListener
  implements AdListener
{
  private final LinearLayout layout;
  final MainActivity activity;

  AdLayoutListener(MainActivity activity, LinearLayout layout)
  {
    this.activity = activity;
    this.layout = layout;
  }

  public void onDismissScreen(Ad ad)
  {
  }

  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
  {
  }

  public void onLeaveApplication(Ad ad)
  {
  }

  public void onPresentScreen(Ad ad)
  {
  }

  public void onReceiveAd(Ad ad)
  {
    int adHeight = this.activity.adView.getMeasuredHeight();
    if (adHeight == 0)
    {
      // Estimate the ad height from the screen size when it has not been measured yet
      double screenSize = this.activity.getScreenSizeInches();
      // Screens of 6.5 inches and larger keep 60 dp, and smaller screens use 50 dp. The dp value
      // is converted to pixels and rounded up, so a 5-inch screen gets the pixel equivalent of 50
      // dp.
      float heightDp = 60.0F;
      if (screenSize < 6.5D)
        heightDp = 50.0F;
      adHeight = (int)Math.ceil(MainActivity.dpToPixels(heightDp, this.activity.context));
    }
    this.layout.setPadding(0, 0, 0, adHeight);
    this.activity.infoScrollView.setPadding(0, 0, 0, adHeight);
  }
}
