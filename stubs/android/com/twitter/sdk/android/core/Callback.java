// Stand-in for Twitter Kit (Callback), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
