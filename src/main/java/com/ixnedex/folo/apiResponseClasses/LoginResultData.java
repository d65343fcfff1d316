/*
 * Holds the user's profile as Gson reads it from a reply's resultData, with every value a plain
 * string that is neither parsed nor checked. GetProfileResultData extends it with profileImage and
 * timeStamp, so a profile read from get-profile or update-profile exposes these same getters.
 */
package com.ixnedex.folo.apiResponseClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResultData {

    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Kept as the string the server sends; no date format is applied here.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("grade")
    @Expose
    private String grade;
    @SerializedName("userImage")
    @Expose
    private String userImage;
    @SerializedName("school")
    @Expose
    private String school;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getGrade() {
        return grade;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getSchool() {
        return school;
    }
}
