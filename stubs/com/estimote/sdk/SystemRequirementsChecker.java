// Stand-in for the Estimote SDK's SystemRequirementsChecker, which can't be had here: the stand-in beacon service needs nothing, so no dialog is shown.
package com.estimote.sdk;

import android.app.Activity;

public class SystemRequirementsChecker {

    public static boolean checkWithDefaultDialogs(Activity activity) {
        // Always true; the SDK checks Bluetooth and location and may return false.
        return true;
    }
}
