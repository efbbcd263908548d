// Stand-in for Facebook's Graph "me" request: no network; answers the account that the token holds,
// as {"id","name","email","picture":{"data":{"url"}}}, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // The stand-in answers every field it has, whatever "fields" asks.
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            Bundle account = accessToken.account;
            String email = account.getString("email");
            // Unlike Facebook, which returns the account's own id from its servers, this stub
            // makes the id from the email's hash code, so the same email always gives the same id.
            me.put("id", String.valueOf(Math.abs(email.hashCode())));
            me.put("name", account.getString("name"));
            me.put("email", email);
            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", account.getString("photo_url", ""))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
