package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The profile as get-profile and update-profile return it: the login profile with the image under
 * the key profileImage and the profile's last-modified time stamp.
 */
public class GetProfileResultData extends LoginResultData {

    @SerializedName("profileImage")
    @Expose
    private String profileImage;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;

    public String getProfileImage() {
        return profileImage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
