// Stand-in for the Facebook SDK's LoginManager, which can't be had here: it signs in the account set on FacebookSdk.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Reports on the main looper: success with a new token, or cancel when no account is set. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // activity and permissions are ignored, unlike the SDK, which opens its login screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = FacebookSdk.signIn();
            if (token != null)
                AccessToken.setCurrentAccessToken(token);
            if (callback == null)
                return;
            if (token == null)
                callback.onCancel();
            else
                callback.onSuccess(new LoginResult(token));
        });
    }
}
