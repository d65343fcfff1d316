// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): signs in the one
// local account (com/facebook/local-account.json) with the permissions asked for. There is no
// sign-in screen: the result is posted to the main thread and handed to the registered
// CallbackManager as the activity result of the login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccount;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xF010;
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager target = callbackManager;
        // Without an earlier registerCallback this stub does nothing, while the SDK still opens
        // its login screen.
        if (target == null) {
            return;
        }
        final Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    private void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        JSONObject account;
        try {
            account = LocalAccount.read();
        } catch (Exception e) {
            callback.onError(new FacebookException("local account unreadable: " + e.getMessage()));
            return;
        }
        // Every permission asked for is granted here; the SDK reports only those the user accepted
        // and rejects publish permissions in a read login.
        Set<String> granted = new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), account.optString("id"));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(account.optString("id"), pictureUrl(account)));
        callback.onSuccess(new LoginResult(accessToken, granted));
    }

    /** The Graph form of a picture is {"picture": {"data": {"url": ...}}}; "" when absent. */
    private static String pictureUrl(JSONObject account) {
        JSONObject picture = account.optJSONObject("picture");
        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
        return pictureData == null ? "" : pictureData.optString("url");
    }
}
