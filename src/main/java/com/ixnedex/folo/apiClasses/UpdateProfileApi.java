/*
 * Uploads the user's edited profile and stores the server's confirmed profile locally.
 * callUpdateProfileAPI checks connectivity, shows a blocking dialog and reads the login token. It
 * can turn a local image file into EXIF-corrected JPEG base64 through changeOrientation,
 * rotateImage and convertIntoBase64. It then sends the request asynchronously. On success, the
 * fields the server returns, not the ones passed in, are written to Preference, and the calling
 * activity is told to move on or refresh. On every outcome, including offline, a
 * NewProfileActivity caller has its calling flag reset. StringToBitMap does the reverse of the
 * encoding step.
 */
package com.ixnedex.folo.apiClasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CreatProfileActivity;
import com.ixnedex.folo.activities.NewProfileActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.UpdateProfileApiRequest;
import com.ixnedex.folo.apiResponseClasses.GetProfileResultData;
import com.ixnedex.folo.apiResponseClasses.UpdateProfileResponsePOJO;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProfileApi {
    private static final String TAG = UpdateProfileApi.class.getSimpleName();
    private Context context;
    private NetworkCheck networkCheck;
    private Preference preference;
    private ProgressDialog progressDialog;
    private String token;
    /**
     * This holds the result of the latest changeOrientation call and is only written and read
     * inside that method.
     */
    private Bitmap rotatedBitmap;
    /**
     * This stays empty unless a local image file decodes, and it is sent as the request's
     * profileImage field.
     */
    private String base64ProfileImage;
    ApiInterface apiInterface;

    public UpdateProfileApi(Context context) {
        this.context = context;
        networkCheck = new NetworkCheck(context);
        preference = new Preference(context);
        // One dialog is created per instance and reused by every call on that instance.
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
    }

    public void callUpdateProfileAPI(final Activity mActivity, String pathTrace, final String userName, final String gender, final String dob, final String grade,
                                     final String school, String profileImage) {

        if (networkCheck.isConnectedToInternet()) {
            progressDialog.setMessage("מעדכן את הפרופיל...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            token = Preference.getString("loginToken", context);
            // Only whether a token exists is logged, never its value.
            FoloLog.d(TAG, "callUpdateProfileAPI, token present : " + (token != null && !token.isEmpty()));

            // The image field gets its value in three ways. Empty input, or a path containing
            // http, sends an empty string. A local file that decodes sends its
            // orientation-corrected JPEG as base64. A file that fails to decode also sends an
            // empty string. For example, a local photo whose EXIF says rotate 90 is turned 90
            // degrees before it is encoded.
            if (!profileImage.isEmpty()) {
                FoloLog.d(TAG, "imageDebug, profileImage : " + profileImage);

                if (profileImage.contains("http")) {
                    base64ProfileImage = "";
                } else {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(profileImage, bmOptions);

                    if (bitmap != null) {
                        base64ProfileImage = convertIntoBase64(changeOrientation(profileImage, bitmap));
                    } else {
                        base64ProfileImage = "";
                    }
                }
            } else {
                base64ProfileImage = "";
            }

            apiInterface = ApiClient.getClient().create(ApiInterface.class);

            final UpdateProfileApiRequest updateProfileApiRequest = new UpdateProfileApiRequest();
            // requestData must already be non-null after construction, since its fields are
            // assigned directly below.
            updateProfileApiRequest.requestId = mActivity.getString(R.string.update_profile_request_id);
            updateProfileApiRequest.token = token;
            updateProfileApiRequest.requestData.userName = userName;
            updateProfileApiRequest.requestData.gender = gender;
            updateProfileApiRequest.requestData.dob = dob;
            updateProfileApiRequest.requestData.grade = grade;
            updateProfileApiRequest.requestData.school = school;
            updateProfileApiRequest.requestData.profileImage = base64ProfileImage;

            FoloLog.d(TAG, "callUpdateProfileAPI, updateProfileApiRequest : " + updateProfileApiRequest);

            Call<UpdateProfileResponsePOJO> call = apiInterface.getUpdatedProfile(updateProfileApiRequest);
            call.enqueue(new Callback<UpdateProfileResponsePOJO>() {
                @Override
                public void onResponse(Call<UpdateProfileResponsePOJO> call, Response<UpdateProfileResponsePOJO> response) {
                    UpdateProfileResponsePOJO updateResponse = response.body();
                    // The dialog is dismissed before any branch, so every response, success or
                    // not, ends the blocking state.
                    progressDialog.dismiss();

                    if (updateResponse != null) {
                        int resultCode = updateResponse.getResultCode();

                        if (resultCode == 0) {
                            FoloLog.d(TAG, "callUpdateProfileAPI, updateResponse.getMessage() : " + updateResponse.getResultMessage());
                            //On Success

                            GetProfileResultData resultData = updateResponse.getGetProfileResultData();
                            // These locals shadow the method arguments, so everything saved below
                            // comes from the server's reply rather than from what was submitted.
                            String userId = resultData.getUserId();
                            String userName = resultData.getUserName();
                            String gender = resultData.getGender();
                            String dob = resultData.getDob();
                            String grade = resultData.getGrade();
                            String profileImage = resultData.getProfileImage();
                            String school = resultData.getSchool();
                            FoloLog.d(TAG, "genderDebug, gender : " + gender);

                            // A returned image value equal to the literal profileImage is treated
                            // as no image and stored as an empty string.
                            if (profileImage.equalsIgnoreCase("profileImage")) {
                                profileImage = "";
                            }

                            // userId is saved only here. saveDataInToPreference then writes the
                            // other six keys again with the same values.
                            preference.saveString("userName", userName);
                            preference.saveString("userId", userId);
                            preference.saveString("gender", gender);
                            preference.saveString("birthday", dob);
                            preference.saveString("grade", grade);
                            preference.saveString("profileImage", profileImage);
                            preference.saveString("school", school);

                            saveDataInToPreference(userName, gender, dob, grade, school, profileImage);

                            Toast.makeText(mActivity, context.getString(R.string.updateProfileSuccess), Toast.LENGTH_SHORT).show();

                            // CreatProfileActivity moves on to the dashboard. NewProfileActivity
                            // refreshes its header with the saved name, grade and school.
                            if (context instanceof CreatProfileActivity) {
                                ((CreatProfileActivity) context).callDashboard();

                            } else if (context instanceof NewProfileActivity) {
                                ((NewProfileActivity) context).setUpdatedTitleAndSubTitleIntoView(userName, grade, school);
                            }

                        } else {
                            //On Failure
                            FoloConstant.showToast(context, updateResponse.getResultMessage());
                            FoloLog.e(TAG, "callUpdateProfileAPI, updateResponse.getMessage() : " + updateResponse.getResultMessage());
                        }

                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }

                    // This runs after every response branch, so the flag is cleared on success and
                    // on failure alike. onFailure and the offline path make the same reset.
                    if (context instanceof NewProfileActivity) {
                        ((NewProfileActivity) context).updateCallingApiVariable(false);
                    }
                }

                @Override
                public void onFailure(Call<UpdateProfileResponsePOJO> call, Throwable t) {
                    progressDialog.dismiss();
                    // A timeout gets its own message, and any other transport error gets the
                    // generic one.
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }

                    FoloLog.e(TAG, "callUpdateProfileAPI, onFailure : " + t.getMessage());

                    if (context instanceof NewProfileActivity) {
                        ((NewProfileActivity) context).updateCallingApiVariable(false);
                    }
                }
            });
        } else {
            // When offline, the dialog is never shown, no image is processed and no request is
            // built.
            Toast.makeText(context, context.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();

            if (context instanceof NewProfileActivity) {
                ((NewProfileActivity) context).updateCallingApiVariable(false);
            }
        }
    }

    /**
     * This writes the same keys as the calls above it, with dob stored under birthday.
     */
    private void saveDataInToPreference(String userName, String gender, String dob, String grade, String school, String profileImage) {
        FoloLog.d(TAG, "saveDataInToPreference, profileImage : " + profileImage);

        preference.saveString("userName", userName);
        preference.saveString("gender", gender);
        preference.saveString("birthday", dob);
        preference.saveString("grade", grade);
        preference.saveString("school", school);
        preference.saveString("profileImage", profileImage);
    }

    /**
     * The bitmap is compressed to JPEG at quality 70 and encoded with NO_WRAP, so the string has
     * no line breaks. A null bitmap gives an empty string instead of an error.
     */
    public String convertIntoBase64(Bitmap bitmap) {
        //Convert bitmap to byte array
        String imgString = "";

        if ((bitmap != null)) {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is NOT Null");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            imgString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, imgString : " + imgString);
        } else {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is Null");
        }

        return imgString;
    }


    /**
     * This reverses convertIntoBase64. Invalid base64 throws inside the try and returns null, and
     * BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Only the 90, 180 and 270 EXIF tags cause a turn. Every other value, including a missing tag, goes
     * through rotateImage with 0 degrees.
     */
    public Bitmap changeOrientation(String path, Bitmap mBitmap) {
        Log.e(TAG, "imageDebug, Orientation, path is : " + path);
        try {
            // Orientation is read from the EXIF data of the file at path, because the decoded
            // bitmap carries none.
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.e(TAG, "imageDebug, Orientation, Value is : " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_90");
                    rotatedBitmap = rotateImage(mBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_180");
                    rotatedBitmap = rotateImage(mBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(mBitmap, 270);
                    break;
                default:
                    Log.e(TAG, "imageDebug,changeOrientation, Default");
                    rotatedBitmap = rotateImage(mBitmap, 0);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the file's EXIF data cannot be read, the unrotated bitmap is returned.
            rotatedBitmap = mBitmap;
        }
        return rotatedBitmap;
    }

    /**
     * createBitmap shifts the rotated bounds back into view and sizes the result to fit, with
     * filtering smoothing the pixels. For example, a 400x300 source turned 90 degrees gives a
     * 300x400 bitmap, and 0 degrees keeps 400x300.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
