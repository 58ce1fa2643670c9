// Stand-in for the Facebook SDK (LoginResult), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
