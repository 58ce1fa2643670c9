// Stand-in for the Facebook SDK (LoginManager), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
// Logging in signs in the stand-in account at once, without a login screen, and returns the result the
// way the system does: through the activity's onActivityResult, which the app forwards to its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.lang.reflect.Method;
import java.util.Collection;
import stubs.StandInAccount;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken());
        StandInAccount.later(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
