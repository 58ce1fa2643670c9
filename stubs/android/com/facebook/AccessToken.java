// Stand-in for the Facebook SDK (AccessToken), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
// The current token is the stand-in account's signed-in state.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
