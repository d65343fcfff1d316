package com.ixnedex.folo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.DeleteCardApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.io.File;
import java.util.List;

/**
 * What the notes, countdown and birthday card editors share with each other: the launching
 * extras and the add/edit switch on "came_from", the card's colour, title and text, delete, the
 * camera or gallery background with its permission dialogs, and the results the callers read.
 * Each editor sets its own layout (holding the card_editor_* ids), then calls initCardViews, and
 * sends its card in sendCard.
 */
public abstract class CardEditorActivity extends BaseActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    private final static int
            CAMERA_PERMISSION_REQUEST_CODE = 10,
            CAMERA_REQUEST_CODE = 11,
            STORAGE_PERMISSION_REQUEST_CODE = 12,
            GALLERY_REQUEST_CODE = 22;

    protected String categoryId, categoryCode, date, color, cameFrom, cardId = "";
    // The card's existing background URL when editing, replaced by a local file path once a photo
    // is taken or picked. UpdateCardApi keeps a URL as it is and uploads a path.
    protected String bgImage = "";
    protected boolean callingApi;

    protected EditText etTitle, etText;
    private ImageView ivBgImage;
    private View viewBgTint;

    private PermissionUtill permissionUtill = new PermissionUtill();
    private File cameraFile;
    // The request code the gallery is opened with once the storage permission is granted.
    private int galleryRequestCode = GALLERY_REQUEST_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameFrom = getIntent().getStringExtra("came_from");
        categoryId = getExtra("categoryId");
        categoryCode = getExtra("categoryCode");
        date = getExtra("date");
        color = getExtra("color");
        if (isEditing()) {
            cardId = getExtra("card_id");
            bgImage = getExtra("bgImage");
        }
        FoloLog.d(TAG, "editorDebug, cameFrom : " + cameFrom + ", categoryCode : " + categoryCode + ", date : " + date);
    }

    /**
     * Only the card details screens send "CardDetailsViewPagerActivity". "" or no came_from at all
     * (the dashboard's notes and birthday adds send none) means a new card.
     */
    protected boolean isEditing() {
        return "CardDetailsViewPagerActivity".equalsIgnoreCase(cameFrom);
    }

    /**
     * A missing extra reads as "", as the API classes call isEmpty on what they are given.
     */
    protected String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Wires the views every editor layout holds, fills title and text when editing, shows the
     * weekday of the card's date and the existing background, and colours the card: graded from
     * the category colour by the card's position ("colorPosition"), or black in the dark theme.
     */
    protected void initCardViews() {
        CardView cvCard = findViewById(R.id.card_editor_card);
        CardView cvHeader = findViewById(R.id.card_editor_header);
        TextView headerTV = findViewById(R.id.card_editor_header_tv);
        etTitle = findViewById(R.id.card_editor_title);
        etText = findViewById(R.id.card_editor_text);
        ivBgImage = findViewById(R.id.card_editor_bg_image);
        viewBgTint = findViewById(R.id.card_editor_bg_tint);

        findViewById(R.id.card_editor_parent).setOnClickListener(this);
        findViewById(R.id.card_editor_camera).setOnClickListener(this);
        findViewById(R.id.card_editor_gallery).setOnClickListener(this);
        findViewById(R.id.card_editor_delete).setOnClickListener(this);
        findViewById(R.id.card_editor_confirm).setOnClickListener(this);

        int day = DateHelper.getDayOfWeek(DateHelper.convertStringDateToDate(date));
        headerTV.setText(FoloConstant.convertDayName(this, day));

        if (isEditing()) {
            etTitle.setText(getExtra("title"));
            etText.setText(getExtra("text"));
            if (!bgImage.isEmpty())
                showBackground(bgImage);
        }

        if (Preference.getBoolean("theme", this)) {
            cvCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            cvHeader.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
        } else {
            int colorPosition = getIntent().getIntExtra("colorPosition", 0);
            cvCard.setCardBackgroundColor(FoloConstant.getColorOfDegradate(Color.parseColor(color), Color.parseColor("#ffffff"), colorPosition * 7));
            cvHeader.setCardBackgroundColor(ContextCompat.getColor(this, R.color.test2));
        }
        setThemeTextColor(headerTV, etTitle, etText);
    }

    /**
     * White text and hints in the dark theme, text_color otherwise.
     */
    protected void setThemeTextColor(TextView... views) {
        int textColor = ContextCompat.getColor(this, Preference.getBoolean("theme", this) ? R.color.color_white : R.color.text_color);
        for (TextView view : views) {
            view.setTextColor(textColor);
            view.setHintTextColor(textColor);
        }
    }

    /**
     * The checks before sending; the API classes check the network themselves.
     */
    protected boolean isCardReady(String title) {
        if (title.isEmpty()) {
            FoloConstant.showToast(this, getString(R.string.error_enter_title));
            return false;
        }
        return true;
    }

    /**
     * Sends the card with AddCardsApi, or with UpdateCardApi when editing. The API calls back
     * removeActivity, updateLayout or notifyError.
     */
    protected abstract void sendCard(String title, String text);

    /**
     * The result code the dashboard pairs with this editor's request code after an add.
     */
    protected abstract int getAddResultCode();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_editor_confirm:
                String title = etTitle.getText().toString().trim();
                // callingApi stops a second tap from sending the card twice; notifyError clears it.
                if (!callingApi && isCardReady(title)) {
                    callingApi = true;
                    sendCard(title, etText.getText().toString().trim());
                }
                break;

            case R.id.card_editor_delete:
                // A new card exists nowhere yet, so delete only closes the screen.
                if (isEditing())
                    new DeleteCardApi(this, categoryCode, "").performDeleteCard(cardId);
                else
                    finish();
                break;

            case R.id.card_editor_camera:
                askForCamera();
                break;

            case R.id.card_editor_gallery:
                askForGallery(GALLERY_REQUEST_CODE);
                break;

            case R.id.card_editor_parent:
                FoloConstant.hideKeyboard(this);
                break;
        }
    }

    /**
     * Called by AddCardsApi once the new card is stored: the dashboard reloads the category for
     * the date.
     */
    public void removeActivity() {
        Intent intent = new Intent();
        intent.putExtra("categoryCode", categoryCode);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("date", date);
        setResult(getAddResultCode(), intent);
        finish();
    }

    /**
     * Called by DeleteCardApi after a delete.
     */
    public void updateCards() {
        finishWithChangedCard();
    }

    /**
     * Called by AddCardsApi and UpdateCardApi when a request fails, so the card can be sent again.
     */
    public void notifyError() {
        callingApi = false;
    }

    /**
     * RESULT_OK for an edit or a delete. The card details reload the category for "scheduleDate",
     * which is the day they showed the card on.
     */
    protected void finishWithChangedCard() {
        Intent intent = new Intent();
        intent.putExtra("categoryCode", categoryCode);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("date", date);
        intent.putExtra("scheduleDate", date);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void askForCamera() {
        List<String> missingPermissions = permissionUtill.verifyCameraPermissions(this);
        if (permissionUtill.checkMarshMellowPermission() && !missingPermissions.isEmpty())
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), CAMERA_PERMISSION_REQUEST_CODE);
        else
            openCamera();
    }

    /**
     * Opens the gallery after the storage permission; the picked image comes back to
     * onImagePicked with this request code.
     */
    protected void askForGallery(int requestCode) {
        galleryRequestCode = requestCode;
        List<String> missingPermissions = permissionUtill.verifyStoragePermissions(this);
        if (permissionUtill.checkMarshMellowPermission() && !missingPermissions.isEmpty())
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), STORAGE_PERMISSION_REQUEST_CODE);
        else
            openGallery();
    }

    private void openCamera() {
        File folder = new File(Environment.getExternalStorageDirectory(), ".Folo");
        if (!folder.isDirectory())
            folder.mkdirs();
        cameraFile = new File(folder, "cardClickedPicture" + System.currentTimeMillis() + ".jpg");

        // From Nougat a file:// Uri may not leave the app, so the camera gets a content Uri from
        // the provider declared in the manifest.
        Uri photoUri = permissionUtill.checkNougatPermission()
                ? FileProvider.getUriForFile(this, "com.ixnedex.folo.provider", cameraFile)
                : Uri.fromFile(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, galleryRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE)
                path = cameraFile.getAbsolutePath();
            else if (data != null && data.getData() != null)
                path = getRealPathFromURI(data.getData());
        }
        FoloLog.d(TAG, "imageDebug, onActivityResult, requestCode : " + requestCode + ", path : " + path);
        if (TextUtils.isEmpty(path))
            FoloConstant.showToast(this, getString(R.string.error_image_selection));
        else
            onImagePicked(requestCode, path);
    }

    /**
     * A photo from the camera or the gallery becomes the card's background. An editor that picks
     * other images with its own request code takes those here.
     */
    protected void onImagePicked(int requestCode, String path) {
        bgImage = path;
        showBackground(path);
    }

    /**
     * Shows a local path or a URL behind the card, under a tint that keeps the text readable.
     */
    private void showBackground(String pathOrUrl) {
        Glide.with(this).load(pathOrUrl).into(ivBgImage);
        viewBgTint.setBackgroundColor(ContextCompat.getColor(this, Preference.getBoolean("theme", this) ? R.color.splash_tint : R.color.card_white_tint));
    }

    /**
     * The file path of a picked image, read from its DATA column; the Uri's own path when there is
     * no cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null)
            return contentUri.getPath();
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE && requestCode != STORAGE_PERMISSION_REQUEST_CODE)
            return;
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults)
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                granted = false;

        if (!granted)
            showPermissionDialog(requestCode, permissions);
        else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE)
            openCamera();
        else
            openGallery();
    }

    /**
     * Explains the refused permission. Retry asks again while Android still may; once the user has
     * turned the prompts off, it opens the app's settings instead. Deny leaves a hint.
     */
    private void showPermissionDialog(final int requestCode, String[] permissions) {
        boolean canAskAgain = false;
        for (String permission : permissions)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                canAskAgain = true;
        final boolean askAgain = canAskAgain;

        final Dialog permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.profile_permission_dialog);
        if (permissionDialog.getWindow() != null)
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        permissionDialog.setCancelable(false);

        TextView dialogBody = permissionDialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(requestCode == CAMERA_PERMISSION_REQUEST_CODE
                ? R.string.profile_permission_dialog_title : R.string.profile_storage_permission_dialog_title);

        Button retryBtn = permissionDialog.findViewById(R.id.retryBtn);
        if (!askAgain)
            retryBtn.setText(getString(R.string.permission_dialog_button_text));
        retryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (!askAgain)
                    EditTimeTableCardsActivity.startInstalledAppDetailsActivity(CardEditorActivity.this);
                else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE)
                    askForCamera();
                else
                    askForGallery(galleryRequestCode);
            }
        });

        Button denyBtn = permissionDialog.findViewById(R.id.denyBtn);
        denyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionDialog.dismiss();
                FoloConstant.showToast(CardEditorActivity.this, getString(R.string.changeSettingText));
            }
        });

        permissionDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
