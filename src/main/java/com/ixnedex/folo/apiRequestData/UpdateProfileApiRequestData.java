/*
 * Profile fields sent inside an update-profile request.
 */
package com.ixnedex.folo.apiRequestData;

public class UpdateProfileApiRequestData {
    public String userName;
    public String gender;
    public String dob;
    public String grade;
    public String school;
    public String profileImage;
}
