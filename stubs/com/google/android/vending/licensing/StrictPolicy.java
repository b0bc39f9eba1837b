// Stand-in for the licensing library's strict policy (the licence server is not served here).
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
