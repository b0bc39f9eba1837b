// Stand-in for the ad service's request (the ad service is not served here): it asks for nothing.
package com.google.ads;

public class AdRequest {
    /**
     * Only NO_FILL here, unlike the library's several error codes.
     */
    public enum ErrorCode {
        NO_FILL
    }
}
