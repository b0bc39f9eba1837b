// Stand-in for the ad service's banner sizes (the ad service is not served here).
package com.google.ads;

public enum AdSize {
    BANNER
}
