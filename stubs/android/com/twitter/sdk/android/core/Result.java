// Stand-in for Twitter Kit (Result), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
