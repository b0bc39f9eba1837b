// Stand-in for the licensing library's policy type (the licence server is not served here).
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
