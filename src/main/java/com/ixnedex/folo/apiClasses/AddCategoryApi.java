/*
 * Sends a new user category to the server and stores the server's copy of it in the local
 * database. callAddCategoryApi builds the request and turns an optional image path into a base64
 * JPEG through convertImageFileToBase64String. That method decodes the file, turns it upright by
 * its EXIF orientation through changeOrientation and rotateImage, then compresses it. The request
 * runs asynchronously on Retrofit, and its callback either stores the returned category and calls
 * the activity's finishActivityCallBack, or reports a message through errorCallBack. The activity
 * given to the constructor is kept for the whole call and supplies strings, preferences, the
 * database context and both callbacks.
 */
package com.ixnedex.folo.apiClasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.AddCategoryCardActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.AddCategoryRequestData;
import com.ixnedex.folo.apiResponseClasses.AddCategoryResponsePOJO;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCategoryApi {

    private static final String TAG = AddCategoryApi.class.getSimpleName();
    /**
     * Kept until the asynchronous callback runs; results reach the screen only through its
     * finishActivityCallBack and errorCallBack methods.
     */
    private AddCategoryCardActivity context;

    public AddCategoryApi(AddCategoryCardActivity context) {
        this.context = context;
    }


    /**
     * bgImage is a file path and must not be null, since isEmpty is called on it. An empty path
     * sends an empty bgImage field. So does a file that cannot be decoded or whose EXIF data
     * cannot be read, because the conversion then returns "". The method returns as soon as the
     * call is queued, and the outcome arrives later in the callback.
     */
    public void callAddCategoryApi(String title, String text, String selectedDate, String bgImage) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        String base64CardBgImage = "";
        if (!bgImage.isEmpty()) {
            base64CardBgImage = convertImageFileToBase64String(bgImage);/*convert image file into base64 string*/
        }

        AddCategoryRequestData addCategoryRequestData = new AddCategoryRequestData();
        addCategoryRequestData.setRequestId("1003");
        // The token is read from the "loginToken" preference each time a request is built.
        addCategoryRequestData.setToken(Preference.getString("loginToken", context));

        CategoryResultData requestData = new CategoryResultData();
        requestData.setCategoryName(title);
        requestData.setCategoryText(text);
        // The background and font colours are fixed for user categories, but the local row is
        // filled from the server's reply, not from these values.
        requestData.setBackgroundColor("#ff2957");
        requestData.setCategoryDate(selectedDate);
        requestData.setCategoryCode(context.getString(R.string.user_category_code));// user added category, so its categoryCode is always 50
        requestData.setFontColor("#2e2e2e");
        requestData.setBgImage(base64CardBgImage);
        addCategoryRequestData.setRequestData(requestData);

        Call<AddCategoryResponsePOJO> call = apiInterface.createCategory(addCategoryRequestData);
        call.enqueue(new Callback<AddCategoryResponsePOJO>() {
            @Override
            public void onResponse(@NonNull Call<AddCategoryResponsePOJO> call, @NonNull Response<AddCategoryResponsePOJO> response) {
                // Retrofit gives a null body for an unsuccessful HTTP status, so that case gets
                // the same generic error as an empty reply.
                AddCategoryResponsePOJO mResponse = response.body();
                if (mResponse != null) {
                    int resultCode = mResponse.getResultCode();
                    if (resultCode == 0) {
                        CategoryResultData categoryResultData = mResponse.getResultData();
                        DbHelper dbHelper = new DbHelper(context);
                        // The row is stored with type "userCategory", status "active" and empty
                        // image and share URLs. CategoryApi clears and reloads this same type when
                        // it fetches user categories.
                        dbHelper.insertCategoryData(categoryResultData.getCategoryId(), categoryResultData.getCategoryName(), categoryResultData.getBackgroundColor(), categoryResultData.getCategoryCode(), categoryResultData.getFontColor(), "userCategory", "active", categoryResultData.getCategoryPosition(), categoryResultData.getCategoryText(), categoryResultData.getCategoryDate(), categoryResultData.getStandardCategoryId(), categoryResultData.getBgImage(), "", "");
                        // The activity gets the server's own result message rather than a local
                        // string.
                        context.finishActivityCallBack(mResponse.getResultMessage());
                    } else {
                        context.errorCallBack(context.getString(R.string.somethingWentWrong));
                    }
                } else {
                    context.errorCallBack(context.getString(R.string.somethingWentWrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddCategoryResponsePOJO> call, @NonNull Throwable t) {
                // A timeout gets its own message, and every other failure shows the generic one.
                if (t instanceof SocketTimeoutException) {
                    context.errorCallBack(context.getString(R.string.timeOut));
                } else {
                    context.errorCallBack(context.getString(R.string.somethingWentWrong));
                }
            }
        });
    }


    /**
     * Returns "" when the bitmap cannot be produced, so the caller sends no image instead of
     * failing. Example: a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000 and is compressed as
     * JPEG at quality 70. It is then base64 encoded with NO_WRAP, so the string holds no newline
     * characters.
     */
    private String convertImageFileToBase64String(String mFilePath) {
        String imgString = "";
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap mBitmap = BitmapFactory.decodeFile(mFilePath, bmOptions);
        FoloLog.d(TAG, "imageDebug, mBitmap : " + mBitmap);

        Bitmap bitmap = changeOrientation(mFilePath, mBitmap);/*set orientaion before image convert to string base 64*/

        if (bitmap != null) {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is NOT Null");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            imgString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, imgString : " + imgString);
        } else {
            FoloLog.d(TAG, "imageDebug, convertIntoBase64, bitmap is Null");
        }
        return imgString;
    }

    /**
     * Returns null if the EXIF data cannot be read or the bitmap is null, since rotateImage then
     * throws inside the try block. Only the 90, 180 and 270 degree tags rotate; any other tag value
     * goes through rotateImage with 0 degrees.
     */
    public Bitmap changeOrientation(String path, Bitmap mBitmap) {
        Log.e(TAG, "imageDebug, Orientation, path is : " + path);
        Bitmap bitmap = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL and takes the 0 degree branch.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e(TAG, "imageDebug, Orientation, Value is : " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_90");
                    bitmap = rotateImage(mBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.e(TAG, "imageDebug, changeOrientation, ExifInterface.ORIENTATION_ROTATE_180");
                    bitmap = rotateImage(mBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(mBitmap, 270);
                    break;
                default:
                    Log.e(TAG, "imageDebug,changeOrientation, Default");
                    bitmap = rotateImage(mBitmap, 0);
                    break;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The matrix rotates about the origin, and createBitmap shifts the result back into the
     * bitmap's bounds, so a 90 or 270 degree turn swaps width and height. The true flag turns on
     * filtering while transforming. source must not be null.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
