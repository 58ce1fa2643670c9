// Stand-in for the Facebook SDK (GraphRequest), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
// The "me" request answers with the stand-in account (stubs.StandInAccount): the fields the app reads.
package com.facebook;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import stubs.StandInAccount;

public class GraphRequest {

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        StandInAccount.later(() -> {
            Map<String, String> me = new HashMap<>();
            me.put("id", StandInAccount.id());
            me.put("name", StandInAccount.name());
            me.put("email", StandInAccount.email());
            callback.onCompleted(new JSONObject(me), new GraphResponse());
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
