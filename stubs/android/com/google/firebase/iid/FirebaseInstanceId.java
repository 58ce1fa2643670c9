// Stand-in for Firebase Instance ID, written from the app's callers, because Firebase is not served.
// The token comes from the system property stub.firebase.token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return System.getProperty("stub.firebase.token", "stand-in-firebase-token");
    }
}
