// Stand-in for the Facebook SDK (FacebookException), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
