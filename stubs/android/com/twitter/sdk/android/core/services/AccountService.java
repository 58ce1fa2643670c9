// Stand-in for Twitter Kit (AccountService), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
// verifyCredentials answers with the stand-in account while a session is active.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;
import stubs.StandInAccount;

public class AccountService {

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return callback -> StandInAccount.later(() -> {
            if (TwitterCore.getInstance().getSessionManager().getActiveSession() == null) {
                callback.failure(new TwitterException("No active session"));
            } else {
                callback.success(new Result<>(new User(StandInAccount.picture())));
            }
        });
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
