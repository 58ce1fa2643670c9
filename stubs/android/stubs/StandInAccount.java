// Shared part of the sign-in stand-ins (com.facebook, com.twitter.sdk.android in this folder): the one
// stand-in account both sign in, read from system properties with defaults, written from the app's callers.
package stubs;

import android.os.Handler;
import android.os.Looper;

public final class StandInAccount {

    private StandInAccount() {
    }

    public static String id() {
        return System.getProperty("stub.social.id", "1001");
    }

    public static String name() {
        return System.getProperty("stub.social.name", "Stand-in Member");
    }

    public static String email() {
        return System.getProperty("stub.social.email", "stand.in@example.com");
    }

    public static String picture() {
        return System.getProperty("stub.social.picture", "https://example.com/stand-in.png");
    }

    /** The services answer asynchronously: answers are posted to the main thread, after the caller returns. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
