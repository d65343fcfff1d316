/*
 * Fetches the signed-in user's profile from the Facebook Graph API after a login and stores what
 * it gets through Preference. displayFacebookData sends an asynchronous "me" request using the
 * login's access token. Its callback saves id and email as soon as it reads them, and keeps names,
 * gender and birthday in instance fields until the end. It also saves the SDK's current profile
 * picture link, then calls the login activity's invokeLoginApiFunctionality. An exception anywhere
 * in the callback shows an error toast instead of that call, and any saves made before it stay in
 * place.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.LoginSocialActivity;

import java.util.Set;

import org.json.JSONObject;

public class SaveLoginData {

    private String userId, userName;
    private static final String TAG = SaveLoginData.class.getSimpleName();
    private Preference preference;
    /**
     * These stay null until a response carries the field and are never reset. A second request on
     * the same instance therefore keeps earlier values for any field the new response lacks, and a
     * field that is still null is simply not saved.
     */
    private String firstName, lastName, gender,birthDay;
    Context context;
    LoginSocialActivity loginSocialActivity;


    public SaveLoginData(Context context, LoginSocialActivity loginSocialActivity) {
        this.context = context;
        this.loginSocialActivity = loginSocialActivity;
        preference = new Preference(context);

    }

    /**
     * Returns as soon as the request is queued. All reading and saving happens later, in
     * onCompleted.
     */
    public void displayFacebookData(LoginResult loginResult) {
        Set<String> mSet = loginResult.getRecentlyGrantedPermissions();
        FoloLog.d(TAG, "permissionSet : " + mSet);
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(final JSONObject object, final GraphResponse response) {

                try {
                    FoloLog.d(TAG, "Object : " + object.toString());
                    FoloLog.d(TAG, "response : " + response.toString());

                    // Every field is read from response.getJSONObject(), not from object. A key
                    // that is absent is skipped, so whatever value was stored earlier under that
                    // preference key is left as it was.
                    if (response.getJSONObject().has("id")) {
                        FoloLog.d(TAG, "id : " + response.getJSONObject().getString("id"));
                     userId = response.getJSONObject().getString("id");
                        preference.saveString("userId", userId);
                    }

                    if (response.getJSONObject().has("email")) {
                        FoloLog.d(TAG, "email : " + response.getJSONObject().getString("email"));
                        final String email = response.getJSONObject().getString("email");
                        preference.saveString("userEmail", email);
                    }
                    if (response.getJSONObject().has("first_name")) {
                        FoloLog.d(TAG, "first_name : " + response.getJSONObject().getString("first_name"));
                        firstName = response.getJSONObject().getString("first_name");
                    }
                    if (response.getJSONObject().has("last_name")) {
                        FoloLog.d(TAG, "last_name : " + response.getJSONObject().getString("last_name"));
                        lastName = response.getJSONObject().getString("last_name");
                    }
                    if (response.getJSONObject().has("birthday")) {
                        FoloLog.d(TAG, "birthday : " + response.getJSONObject().getString("birthday"));
                        // Facebook gives MM/dd/yyyy (or only part of it); readers expect yyyy-MM-dd.
                        String[] monthDayYear = response.getJSONObject().getString("birthday").split("/");
                        // The parts [m, d, y] become "y-m-d" with their digits kept as given, so
                        // single-digit parts are not padded.
                        if (monthDayYear.length == 3)
                            birthDay = monthDayYear[2] + "-" + monthDayYear[0] + "-" + monthDayYear[1];
                    }
                    if (response.getJSONObject().has("gender")) {
                        FoloLog.d(TAG, "gender : " + response.getJSONObject().getString("gender"));
                        gender = response.getJSONObject().getString("gender");
                    }

                    // The picture link comes from the SDK's cached current profile at 200 by 200
                    // pixels, not from the picture field requested below. With no current profile,
                    // nothing is written under profileImage.
                    if (Profile.getCurrentProfile() != null) {
                        String profileUri = String.valueOf(Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                        FoloLog.d(TAG, "facebookProfileImageDebug, (old) profileUri" + profileUri);
                        if (profileUri != null) {
                            preference.saveString("profileImage", profileUri);

                        } else {
                            preference.saveString("profileImage", "");

                        }
                    }


                    // The name is saved only when both parts are known, joined by one space; for
                    // example "Jo" and "Ray" give "Jo Ray".
                    if (firstName != null && lastName != null) {
                        userName = firstName + " " + lastName;
                        preference.saveString("userName", userName);
                    }

                    if (gender != null) {
                        preference.saveString("gender", gender);
                    }

                if (birthDay != null) {
                    preference.saveString("birthday", birthDay);
                }

                    // Reached only when nothing above threw, so the activity is called after every
                    // save this response allowed.
                    loginSocialActivity.invokeLoginApiFunctionality(context.getString(R.string.facebook),0);


                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed request (no object) leaves the user on the sign-in screen, told so
                    FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                }



            }


        });
        Bundle parameters = new Bundle();
        // This fields list decides which keys the response holds. Without it, the Graph API
        // returns only default fields such as id and name.
        parameters.putString("fields", "id,email,first_name,last_name,gender,birthday,picture.type(large)");
        request.setParameters(parameters);
        // Runs the request off the calling thread and reports back through the callback above.
        request.executeAsync();

    }

}
