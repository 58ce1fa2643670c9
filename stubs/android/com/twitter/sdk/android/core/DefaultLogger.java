// Stand-in for Twitter Kit (DefaultLogger), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
