// Stand-in for the Facebook SDK's AccessToken, which can't be had here.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final String token;
    final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory; the SDK also saves the current token for later runs.
        currentAccessToken = accessToken;
    }
}
