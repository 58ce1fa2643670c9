// Stand-in for Twitter Kit (Twitter), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
package com.twitter.sdk.android.core;

public final class Twitter {

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
    }
}
