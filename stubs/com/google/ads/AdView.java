// Stand-in for the ad service's banner view (the ad service is not served here): a blank grey
// banner, 50dp high; loadAd reports it received at once, with no network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setBackgroundColor(0xFFBDBDBD);
        setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success at once, on the caller's thread, and ignores the request; the library
     * fetches an ad asynchronously and may report a failure.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }
}
