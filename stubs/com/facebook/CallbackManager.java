// Stand-in for the Facebook SDK's CallbackManager, which can't be had here; logins and shares report straight to their callbacks.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches nothing; the SDK's manager passes the result to its registered callbacks.
        return false;
    }
}
