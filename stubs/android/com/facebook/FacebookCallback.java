// Stand-in for the Facebook SDK (FacebookCallback), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
