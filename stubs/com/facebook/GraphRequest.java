// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the /me request,
// answered from the local account with the fields asked for, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK's executeAsync returns its GraphRequestAsyncTask; this one returns nothing.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, "invalid access token");
        }
        try {
            JSONObject account = LocalAccount.read();
            String fields = parameters.getString("fields", "id");
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                // "picture.type(large)" names the field "picture"
                String name = field.trim().split("[.{]")[0];
                if (account.has(name)) {
                    // Copies the stored value whatever modifier followed the name, unlike the
                    // Graph API, which applies modifiers such as the picture type.
                    answer.put(name, account.get(name));
                }
            }
            return new GraphResponse(answer, null);
        } catch (Exception e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
