// Stand-in for the licensing library's checker (the licence server is not served here): every
// check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Always refuses at once, without asking any server, unlike the library.
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
