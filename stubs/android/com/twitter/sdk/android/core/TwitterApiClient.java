// Stand-in for Twitter Kit (TwitterApiClient), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final AccountService accountService = new AccountService();

    public AccountService getAccountService() {
        return accountService;
    }
}
