// Stand-in for the Facebook SDK's FacebookSdk, which can't be had here; it also plays Facebook's side: the one account a run or test sets.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FacebookSdk {

    // The account's profile in Graph API shape, and its friends' ids; null/empty when none is set.
    static JSONObject account;
    static List<String> friendIds = new ArrayList<>();

    /**
     * Does nothing, unlike the SDK, which loads the app id and its settings here.
     */
    public static void sdkInitialize(Context context) {
    }

    /** Sets the account that signs in. birthday is "MM/DD/YYYY"; null values are left out of its profile. */
    public static void setAccount(String id, String name, String email, String gender, String birthday,
                                  String pictureUrl, String city, String state, String country, List<String> friendIds) {
        try {
            JSONObject location = new JSONObject().put("city", city).put("state", state).put("country", country);
            JSONObject profile = new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("gender", gender).put("birthday", birthday);
            if (pictureUrl != null)
                profile.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
            if (location.length() > 0)
                profile.put("location", new JSONObject().put("location", location));
            account = profile;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        FacebookSdk.friendIds = new ArrayList<>(friendIds);
    }

    /** Removes the account; a login then reports cancel. */
    public static void clearAccount() {
        account = null;
        friendIds = new ArrayList<>();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Facebook's sign-in, for LoginManager: a new token for the account, or null when none is set. */
    public static AccessToken signIn() {
        return account == null ? null : new AccessToken(UUID.randomUUID().toString(), account.optString("id"));
    }
}
