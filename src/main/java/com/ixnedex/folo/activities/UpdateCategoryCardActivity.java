package com.ixnedex.folo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.UpdateCategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FoloLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Edits one of the user's own categories: AddCategoryCardActivity's form, filled from the
 * category that UserCategoryCardDetailActivity shows. UpdateCategoryApi reports back through
 * finishActivityWithData on success and isCallingApi(false) on failure.
 */
public class UpdateCategoryCardActivity extends AddCategoryCardActivity {

    private String categoryId, backgroundColor, categoryCode, selectedDateStr;
    // The category's current background picture (a URL or ""); sent unchanged unless a new
    // picture is picked.
    private String bgImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        backgroundColor = intent.getStringExtra("backgroundColor");
        categoryCode = intent.getStringExtra("categoryCode");
        selectedDateStr = intent.getStringExtra("selectedDateStr");
        if (intent.getStringExtra("bgImage") != null)
            bgImage = intent.getStringExtra("bgImage");

        etTitle.setText(intent.getStringExtra("cardTitle"));
        etText.setText(intent.getStringExtra("cardText"));
        if (!bgImage.isEmpty())
            setImageToView(bgImage);
    }

    // Called from super.onCreate, before the extras are read into the fields.
    @Override
    protected int getCardColor() {
        return Color.parseColor(getIntent().getStringExtra("backgroundColor"));
    }

    @Override
    protected void invokeCategoryApi() {
        String title = etTitle.getText().toString();
        String text = etText.getText().toString();

        if (title.isEmpty()) {
            Toast.makeText(this, R.string.error_enter_title, Toast.LENGTH_SHORT).show();
            return;
        }

        // The stored category supplies what the form does not edit (colours, code, type, status).
        CategoryResultData category = new DbHelper(this).getCategoriesDataById(categoryId);
        if (category == null) {
            category = new CategoryResultData();
            category.setCategoryId(categoryId);
            category.setBackgroundColor(backgroundColor);
            category.setCategoryCode(categoryCode);
        }
        category.setCategoryName(title);
        category.setCategoryText(text);
        category.setCategoryDate(selectedDateStr);
        String newBgImage = filepath.isEmpty() ? "" : convertImageToBase64(filepath);
        // Without a new picture (or if it cannot be read) the current one is sent back unchanged.
        category.setBgImage(newBgImage.isEmpty() ? bgImage : newBgImage);
        FoloLog.d(TAG, "updateCategoryDebug, categoryId : " + categoryId + ", title : " + title + ", new picture : " + !newBgImage.isEmpty());

        ArrayList<CategoryResultData> data = new ArrayList<>();
        data.add(category);
        isCallingApi(true);
        new UpdateCategoryApi(this).callUpdateCategoryApi(data);
    }

    /**
     * Guards the confirm button while a request is in flight; UpdateCategoryApi clears it on
     * every failure.
     */
    public void isCallingApi(boolean callingApi) {
        setCallingApi(callingApi);
    }

    /**
     * Called by UpdateCategoryApi with the saved category; returns it to
     * UserCategoryCardDetailActivity.
     */
    public void finishActivityWithData(String title, String text, String bgImageUrl) {
        FoloLog.d(TAG, "updateCategoryDebug, finishActivityWithData, title : " + title + ", bgImageUrl : " + bgImageUrl);
        Intent intent = new Intent();
        intent.putExtra("cardTitle", title);
        intent.putExtra("cardText", text);
        intent.putExtra("bgImage", bgImageUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The picture as a base64 JPEG string (quality 70, no line breaks), turned upright from its
     * EXIF orientation. Returns "" when the file cannot be decoded.
     */
    private String convertImageToBase64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            FoloLog.e(TAG, "imageDebug, cannot decode : " + path);
            return "";
        }
        int angle = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) angle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) angle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) angle = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
