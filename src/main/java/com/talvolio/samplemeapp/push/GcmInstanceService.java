/*
 * Fetches the current push token on the intent service's worker thread. The token is sent to the
 * server only when it differs from the copy cached in private shared preferences, and it is then
 * cached. This keeps an unchanged token from being re-sent on each run.
 */
package com.talvolio.samplemeapp.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.providers.UserApiService;

public class GcmInstanceService  extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public GcmInstanceService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Read before fetching; if nothing is cached yet, the empty default is returned, so any
        // non-empty new token counts as changed and is sent.
        String oldToken = getCachedToken();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            if(token !=null) {

                // The cache is written only after the server update call returns; if anything
                // throws, the catch below leaves the old value in place, so a later run sends the
                // token again.
                if(oldToken.equals(token)) {
                    //do nothing token is still same
                }
                else {

                    //update token on server
                    UserApiService.sharedInstance().updatePushToken(token, this);

                    //cache the new token
                    setCachedToken(token);
                }

            }

        }
        catch (Exception e) {

        }
    }

    private static final String TOKEN_PREF_KEY = "gcmTokenSharedPreferencesKey";

    /**
     * Uses the same preferences file and key that getCachedToken reads. commit writes
     * synchronously, which is acceptable here because this service runs off the main thread.
     */
    public void setCachedToken(String token) {
        SharedPreferences mPrefs = getSharedPreferences("SampleMeKey",
                MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(TOKEN_PREF_KEY, token);
        prefsEditor.commit();
    }


    public String getCachedToken() {

        SharedPreferences mPrefs = getSharedPreferences("SampleMeKey",
                MODE_PRIVATE);

        String token =  mPrefs.getString(TOKEN_PREF_KEY, "");
        return token;
    }

}
