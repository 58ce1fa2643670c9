// Stand-in for Twitter Kit (the session manager), written from the app's callers, because Twitter Kit is not served and Twitter is a sign-in service, which is not rebuilt.
// It holds the signed-in stand-in session.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
