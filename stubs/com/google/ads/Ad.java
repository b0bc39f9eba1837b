// Stand-in for the ad service's Ad type (the ad service is not served here).
package com.google.ads;

public interface Ad {
}
