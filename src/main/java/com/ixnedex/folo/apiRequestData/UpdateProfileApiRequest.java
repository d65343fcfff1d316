/*
 * Update-profile request: token and request id around a nested, pre-created profile payload.
 */
package com.ixnedex.folo.apiRequestData;

public class UpdateProfileApiRequest {
    public String token;
    public String requestId;
    public UpdateProfileApiRequestData requestData =new UpdateProfileApiRequestData();

    /**
     * Builds a multi-line text of the token and every profile field; it throws
     * NullPointerException if requestData has been set to null.
     */
    public String toSting(){
        return "requestId : "+requestId+"\ntoken : "+token+"\nName : "+requestData.userName+
                "\ngender : "+requestData.gender+"\ndob : "+requestData.dob+"\ngrade : "+requestData.grade+
                "\nschool : "+requestData.school+"\nprofileImage : "+requestData.profileImage;
    }
}
