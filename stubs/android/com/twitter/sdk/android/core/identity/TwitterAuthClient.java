// Stand-in for Twitter Kit (TwitterAuthClient), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
// authorize signs in the stand-in account (stubs.StandInAccount) at once, without a login screen.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import stubs.StandInAccount;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = new TwitterSession(Long.parseLong(StandInAccount.id()), StandInAccount.name());
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        StandInAccount.later(() -> callback.success(new Result<>(session)));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        StandInAccount.later(() -> callback.success(new Result<>(StandInAccount.email())));
    }

    /** Nothing to relay: authorize answers its callback directly. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
