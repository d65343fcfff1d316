package com.ixnedex.folo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.AddCategoryApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.util.List;

/**
 * Creates a user category for the date chosen in AddCategoryActivity: a title, a text and an
 * optional background picture from the gallery. AddCategoryApi reports back through
 * finishActivityCallBack (result 101, which closes AddCategoryActivity too) or errorCallBack.
 * UpdateCategoryCardActivity reuses this form to edit a category.
 */
public class AddCategoryCardActivity extends BaseActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    // The result AddCategoryActivity waits for; it is the same number as its request code.
    private static final int ADD_CATEGORY_CARD_RESULT_CODE = 101;
    private static final int GALLERY_REQUEST_CODE = 22;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 11;

    protected EditText etTitle;
    protected EditText etText;
    private ImageView ivBgImage;
    private View viewBgTint;
    private Button btnConfirm;
    private PermissionUtill permissionUtill;
    private NetworkCheck networkCheck;

    private String selectedDate = "";
    // Path of the picked picture; stays "" when none is picked, which AddCategoryApi sends as no
    // background.
    protected String filepath = "";
    private boolean callingApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        // The theme must be set before setContentView so the layout inflates with it.
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_add_category_card);

        selectedDate = getIntent().getStringExtra("selectedDate");
        FoloLog.d(TAG, "addCategoryCardDebug, selectedDate : " + selectedDate);
        initViews();
    }

    private void initViews() {
        CardView cvCard = findViewById(R.id.add_category_card_card);
        etTitle = findViewById(R.id.add_category_card_title);
        etText = findViewById(R.id.add_category_card_text);
        ivBgImage = findViewById(R.id.add_category_card_bg_image);
        viewBgTint = findViewById(R.id.add_category_card_bg_tint);
        btnConfirm = findViewById(R.id.add_category_card_confirm);
        findViewById(R.id.add_category_card_picture).setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        permissionUtill = new PermissionUtill();
        networkCheck = new NetworkCheck(this);

        // The accessibility theme draws a black card with white text; otherwise the card takes the
        // colour every user category gets.
        int textColor;
        if (Preference.getBoolean("theme", this)) {
            cvCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            textColor = ContextCompat.getColor(this, R.color.color_white);
        } else {
            cvCard.setCardBackgroundColor(getCardColor());
            textColor = ContextCompat.getColor(this, R.color.text_color);
        }
        etTitle.setTextColor(textColor);
        etTitle.setHintTextColor(textColor);
        etText.setTextColor(textColor);
        etText.setHintTextColor(textColor);

        etTitle.requestFocus();
    }

    // The colour every user category gets; an edited category keeps its own.
    protected int getCardColor() {
        return ContextCompat.getColor(this, R.color.userCategoryColor);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_category_card_confirm:
                if (!callingApi)
                    invokeCategoryApi();
                break;

            case R.id.add_category_card_picture:
                if (permissionUtill.checkMarshMellowPermission()) {
                    getStoragePermission();
                } else {
                    openGallery();
                }
                break;
        }
    }

    protected void invokeCategoryApi() {
        String title = etTitle.getText().toString();
        String text = etText.getText().toString();
        FoloLog.d(TAG, "addCategoryCardDebug, title : " + title + ", filepath : " + filepath);

        if (title.isEmpty()) {
            Toast.makeText(this, R.string.error_enter_title, Toast.LENGTH_SHORT).show();
        } else if (!networkCheck.isConnectedToInternet()) {
            Toast.makeText(this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        } else {
            // Cleared again only by errorCallBack, so a second tap cannot create the category twice.
            setCallingApi(true);
            new AddCategoryApi(this).callAddCategoryApi(title, text, selectedDate, filepath);
        }
    }

    protected void setCallingApi(boolean callingApi) {
        this.callingApi = callingApi;
        btnConfirm.setEnabled(!callingApi);
    }

    /**
     * Called by AddCategoryApi once the server created the category and it is stored locally.
     */
    public void finishActivityCallBack(String message) {
        FoloLog.d(TAG, "addCategoryCardDebug, finishActivityCallBack : " + message);
        if (!TextUtils.isEmpty(message))
            FoloConstant.showToast(this, message);
        setResult(ADD_CATEGORY_CARD_RESULT_CODE);
        finish();
    }

    /**
     * Called by AddCategoryApi when the category was not created; the form stays filled so the
     * user can try again.
     */
    public void errorCallBack(String message) {
        FoloLog.e(TAG, "addCategoryCardDebug, errorCallBack : " + message);
        FoloConstant.showToast(this, message);
        setCallingApi(false);
    }

    private void getStoragePermission() {
        List<String> storagePermissionList = permissionUtill.verifyStoragePermissions(this);
        if (!storagePermissionList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
            // A failed pick keeps the picture chosen before, if any.
            if (path != null && !path.isEmpty()) {
                filepath = path;
                setImageToView(filepath);
            } else {
                FoloConstant.showToast(this, getString(R.string.error_image_selection));
            }
        }
    }

    protected void setImageToView(String filepath) {
        Glide.with(this)
                .load(filepath)
                .into(ivBgImage);
        // The tint keeps the text readable over the picture.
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
