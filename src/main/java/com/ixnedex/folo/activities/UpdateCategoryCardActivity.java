package com.ixnedex.folo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.UpdateCategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits one of the user's own categories: the same form as AddCategoryCardActivity, filled from
 * the category that UserCategoryCardDetailActivity shows. UpdateCategoryApi reports back through
 * finishActivityWithData on success and isCallingApi(false) on failure.
 */
public class UpdateCategoryCardActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = UpdateCategoryCardActivity.class.getSimpleName();

    private static final int GALLERY_REQUEST_CODE = 22;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 11;

    private EditText etTitle;
    private EditText etText;
    private ImageView ivBgImage;
    private View viewBgTint;
    private Button btnConfirm;
    private PermissionUtill permissionUtill;

    private String categoryId, backgroundColor, categoryCode, selectedDateStr;
    // The category's current background picture (a URL or ""); sent unchanged unless a new
    // picture is picked.
    private String bgImage = "";
    // Path of a newly picked picture, "" while none is picked.
    private String filepath = "";
    private boolean callingApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_update_category_card);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        backgroundColor = intent.getStringExtra("backgroundColor");
        categoryCode = intent.getStringExtra("categoryCode");
        selectedDateStr = intent.getStringExtra("selectedDateStr");
        if (intent.getStringExtra("bgImage") != null)
            bgImage = intent.getStringExtra("bgImage");

        initViews();
        etTitle.setText(intent.getStringExtra("cardTitle"));
        etText.setText(intent.getStringExtra("cardText"));
        if (!bgImage.isEmpty())
            setImageToView(bgImage);
    }

    private void initViews() {
        CardView cvCard = findViewById(R.id.update_category_card_card);
        etTitle = findViewById(R.id.update_category_card_title);
        etText = findViewById(R.id.update_category_card_text);
        ivBgImage = findViewById(R.id.update_category_card_bg_image);
        viewBgTint = findViewById(R.id.update_category_card_bg_tint);
        btnConfirm = findViewById(R.id.update_category_card_confirm);
        findViewById(R.id.update_category_card_picture).setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        permissionUtill = new PermissionUtill();

        // The accessibility theme draws a black card with white text; otherwise the card has the
        // category's own colour.
        int textColor;
        if (Preference.getBoolean("theme", this)) {
            cvCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            textColor = ContextCompat.getColor(this, R.color.color_white);
        } else {
            cvCard.setCardBackgroundColor(Color.parseColor(backgroundColor));
            textColor = ContextCompat.getColor(this, R.color.text_color);
        }
        etTitle.setTextColor(textColor);
        etTitle.setHintTextColor(textColor);
        etText.setTextColor(textColor);
        etText.setHintTextColor(textColor);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_category_card_confirm:
                if (!callingApi)
                    invokeUpdateCategoryApi();
                break;

            case R.id.update_category_card_picture:
                if (permissionUtill.checkMarshMellowPermission()) {
                    getStoragePermission();
                } else {
                    openGallery();
                }
                break;
        }
    }

    private void invokeUpdateCategoryApi() {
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
        this.callingApi = callingApi;
        btnConfirm.setEnabled(!callingApi);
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

    private void getStoragePermission() {
        List<String> storagePermissionList = permissionUtill.verifyStoragePermissions(this);
        if (!storagePermissionList.isEmpty() && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                openGallery();
            } else {
                FoloConstant.showToast(this, getString(R.string.changeSettingText));
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQUEST_CODE) {
            Uri selectedImage = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
            String path = selectedImage != null ? getRealPathFromURI(selectedImage) : null;
            FoloLog.d(TAG, "imageDebug, selectedImage : " + selectedImage + ", path : " + path);
            // A failed pick keeps the picture shown before.
            if (path != null && !path.isEmpty()) {
                filepath = path;
                setImageToView(filepath);
            } else {
                FoloConstant.showToast(this, getString(R.string.error_image_selection));
            }
        }
    }

    /**
     * Shows a picture (a file path or a URL) behind the form, under a tint that keeps the text
     * readable.
     */
    private void setImageToView(String image) {
        Glide.with(this)
                .load(image)
                .into(ivBgImage);
        if (Preference.getBoolean("theme", this)) {
            viewBgTint.setBackgroundColor(ContextCompat.getColor(this, R.color.splash_tint));
        } else {
            viewBgTint.setBackgroundColor(ContextCompat.getColor(this, R.color.card_white_tint));
        }
        viewBgTint.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the file path of a picked picture from the DATA column; without a cursor the Uri's
     * own path is used.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result = null;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (idx >= 0)
                    result = cursor.getString(idx);
            }
            cursor.close();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
