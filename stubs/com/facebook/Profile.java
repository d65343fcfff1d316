// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the signed-in local
// account's public profile, set at login.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String pictureUrl;

    /** pictureUrl may be empty: the account then has no picture. */
    public Profile(String id, String pictureUrl) {
        this.id = id;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /** The account's picture asked at the given size; Uri.EMPTY when it has none. */
    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUrl == null || pictureUrl.isEmpty()) {
            return Uri.EMPTY;
        }
        return Uri.parse(pictureUrl).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
