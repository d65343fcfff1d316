/*
 * Lets the user add a new timetable or classes card for one date, or edit or delete an existing
 * one. onCreate reads the launch extras and picks a layout by category code. initViews wires the
 * views, fills in existing values when opened from card details, and applies the light or dark
 * theme. The confirm tap sends either an add or an update request, and callingApi blocks repeat
 * taps until notifyError clears it. Public callbacks take the picked time (setPickersTimeNew) and
 * the picked icon (setSelectedIcon), and the camera or gallery result sets filepath, which both
 * requests send as the background image.
 */
package com.ixnedex.folo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.GridIconAdapter;
import com.ixnedex.folo.apiClasses.AddCardsApi;
import com.ixnedex.folo.apiClasses.DeleteCardApi;
import com.ixnedex.folo.apiClasses.UpdateCardApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.wheelPicker.TimePickerPopWin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick handles every wired view by switching on its id. Results go back to the caller
 * through removeActivity, updateLayout or updateCards, and each of them finishes the activity.
 */
public class EditTimeTableCardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The simple class name, used for every log line and for the screen name tracked in onResume.
     */
    private final String TAG = EditTimeTableCardsActivity.class.getSimpleName();
    CardView cvTimeTableMainLayout;
    private RelativeLayout rlTimeTableParentLayout;
    private ImageView ivTimetableTimeIcon;
    private EditText etTimetableTitle;
    private ImageView ivTimetableAddIcon;
    private ImageView btnTimeTableConfirm;
    private ImageView deleteIV;
    /**
     * A raw list of icon file names from the assets_icon folder. listAssetFiles fills it at most
     * once, because invokeIconsDialog skips loading when the list is non-empty. GridIconAdapter
     * shows it.
     */
    private ArrayList mIconList;
    private ImageView ivTimeTableFooterVIew;
    private String date;
    private String categoryId;
    private TimePickerPopWin pickerPopWin;
    private int pagePosition;
    private String color;
    TextView headerTV;
    private CardView rlHeaderParent;
    private FrameLayout layoutClosePicker;
    private Dialog iconPickerDialog;
    private DbHelper dbHelper;
    private String categoryCode;
    private Intent intent;
    private List<String> hourList;
    private List<String> minutesList;
    private NetworkCheck networkCheck;
    /**
     * Set to true just before an add or update request is sent, and confirm taps are ignored while
     * it stays true. It goes back to false when there is no network or when notifyError runs,
     * which allows another submit.
     */
    private boolean callingApi;


    private CardView cvCamera;
    private CardView cvGallary;
    private RelativeLayout rlGallery, rlCamera;
    private ImageView ivBgImage;
    private PermissionUtill permissionUtill;
    private List<String> cameraPermissionList;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult. It
     * has the same value as CAMERA_REQUEST_CODE, but the two go through different callbacks, so
     * they never meet.
     */
    private final int MULTIPLE_PERMISSIONS_STORAGE = 11;
    private List<String> storagePermissionList;

    /**
     * CAMERA_REQUEST_CODE and GALLARY_REQUEST_CODE are matched in onActivityResult.
     * MULTIPLE_PERMISSIONS is the request code for the camera permission request.
     */
    private final static int
            CAMERA_REQUEST_CODE = 11,
            GALLARY_REQUEST_CODE = 22,
            MULTIPLE_PERMISSIONS = 10;

    /**
     * Only setPickersTimeNew sets selectedHour and selectedMinute. selectedIcon comes from the
     * existing card or from setSelectedIcon. A cameFrom that is empty or "profile" means add mode,
     * and any other value means update mode.
     */
    private String selectedHour = "", selectedMinute = "", selectedIcon="", cameFrom = "";
    private RelativeLayout rlCardMainLayout;
    List<String> mTimeList;

    /**
     * Opens the system settings page for this app's details, so the user can grant a permission
     * that can no longer be requested. It runs in a new task and is kept out of recents and
     * history. A null activity does nothing.
     */
    public static void startInstalledAppDetailsActivity(Activity context) {
        if (context != null) {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + context.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Most of the activity reads these extras later: categoryCode picks the layout and the
        // request, date fixes the header and the schedule date, and color tints the card.
        // pagePosition falls back to 0 when it is absent.
        intent = getIntent();
        cameFrom = intent.getStringExtra(getCameFrom);
        categoryId = intent.getStringExtra(getCategoryId);
        categoryCode = intent.getStringExtra(getCategoryCode);
        date = intent.getStringExtra(getDate);
        color = intent.getStringExtra(getColor);
        pagePosition = intent.getIntExtra("pagePosition", 0);

        // The match ignores case and needs a non-null categoryCode. The timetable code gets
        // activity_time_table, and any other code gets activity_classes.
        if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code)))
            setContentView(R.layout.activity_time_table);
        else setContentView(R.layout.activity_classes);

        // This must come after setContentView, because initViews looks up every view in the chosen
        // layout.
        initViews();
        // An analytics event is logged only for the timetable and classes codes. Any other code
        // logs nothing.
        if (categoryCode != null && categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code)))
            FoloApplication.getInstance().trackEvent("AddCard","TimetableAddCardEvent", "TimeTable Add card clicked");
        else if (categoryCode != null && categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code)))
            FoloApplication.getInstance().trackEvent("AddCard", "ClassesAddCardEvent", "Classes Add card clicked");
    }

    /**
     * These are the extra keys read from the launch intent. existingTitle, existingDrawable and
     * existingTime hold the card's current values when it is opened from card details, and they
     * stay "" in add mode.
     */
    private String
            getCameFrom = "came_from",
            getCameFromCardDetailsActivity = "CardDetailsViewPagerActivity",
            getCategoryId = "categoryId",
            getCategoryCode = "categoryCode",
            getDate = "date",
            getColor = "color",
            getTitle = "title",
            getDrawableString = "drawable_string",
            getTime = "time",
            existingTitle = "",
            existingDrawable = "",
            existingTime = "";

    private String getCardId = "card_id";
    private String cardId = "";
    /**
     * These are the extra keys written into the result by updateLayout and updateCards.
     * sendCategoryCodeAfterUpdate is the same key as getCategoryCode, so it replaces the incoming
     * value on the reused intent.
     */
    private String
            sendCategoryCodeAfterUpdate = "categoryCode",
            sendScheduleDateAfterUpdate = "scheduleDate",
            sendCardTitleAfterUpdate = "cardTitle",
            sendCardTextAfterUpdate = "cardText";
    private String cardText = "";

    private void initViews() {
        // Status bar colours can only be set from Lollipop on, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        rlTimeTableParentLayout = findViewById(R.id.rlTimeTableParentLayout);
        cvTimeTableMainLayout = findViewById(R.id.cv_timetable_parent_layout);
        ivTimetableTimeIcon = findViewById(R.id.iv_timetable_time_icon);
        etTimetableTitle = findViewById(R.id.et_timetable_title);
        tvTimetableTime = findViewById(R.id.tv_timetable_time);
        ivTimetableAddIcon = findViewById(R.id.iv_timetable_add_icon);
        deleteIV = findViewById(R.id.classes_iv_delete);
        cvCamera = findViewById(R.id.cv_camera);
        cvGallary = findViewById(R.id.cv_gallery);
        rlGallery = findViewById(R.id.rl_gallery);
        rlCamera = findViewById(R.id.rl_camera);
        ivBgImage = findViewById(R.id.bgImage);
        viewBgImage = findViewById(R.id.view_bg_image);
        btnTimeTableConfirm = findViewById(R.id.btn_timetable_confirm);
        rlHeaderParent = findViewById(R.id.rl_header_parent);
        rlCardMainLayout = findViewById(R.id.rl_card_main_layout);
        cvCamera.setOnClickListener(this);
        cvGallary.setOnClickListener(this);

        btnTimeTableConfirm.setOnClickListener(this);

        rlTimeTableParentLayout.setOnClickListener(this);

        permissionUtill = new PermissionUtill();

        networkCheck = new NetworkCheck(this);

        ivTimeTableFooterVIew = findViewById(R.id.et_time_table_footer_view);
        headerTV = findViewById(R.id.timetable_header_tv);
        mIconList = new ArrayList();
        dbHelper = new DbHelper(this);

        headerTV.setVisibility(View.VISIBLE);

        etTimetableTitle.requestFocus();
        FoloLog.e(TAG, "editDebug, date is : "+date);

        // Only the card-details caller sends an existing card. Title, time, id and text are copied
        // into the fields and views, so that an update without changes sends the same values
        // again.
        if (cameFrom.equalsIgnoreCase(getCameFromCardDetailsActivity)) {
            FoloLog.d(TAG, "BottomViewDebug, came from : "+getCameFromCardDetailsActivity);
            existingTitle = intent.getStringExtra(getTitle);
            existingTime = intent.getStringExtra(getTime);
            cardId = intent.getStringExtra(getCardId);
            cardText = intent.getStringExtra("text");
            FoloLog.d(TAG, "editDebug, cardId : "+cardId);
            FoloLog.d(TAG, "newTimeFunctionality, existingTime : "+existingTime);

            etTimetableTitle.setText(existingTitle);
            tvTimetableTime.setText(existingTime);

            // Only timetable cards carry an icon. It is loaded by file name from assets_icon, and
            // a read failure just prints the trace and keeps the default image. selectedIcon is
            // set here so an update without changes resends the same icon.
            if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
                existingDrawable = intent.getStringExtra(getDrawableString);
                FoloLog.d(TAG, "editDebug, existingDrawable : "+existingDrawable);

                if (!existingDrawable.isEmpty()) {
                    selectedIcon = existingDrawable;
                    try (InputStream ims = getAssets().open("assets_icon/" + existingDrawable)) {
                        Drawable drawable = Drawable.createFromStream(ims, null);
                        ivTimetableAddIcon.setImageDrawable(drawable);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        FoloLog.d(TAG, "dateTitleDebug, date : "+date);
        // The header shows the weekday name of the date extra, as worked out by DateHelper and
        // FoloConstant.
        int day = DateHelper.getDayOfWeek(DateHelper.convertStringDateToDate(date));
        headerTV.setText(FoloConstant.convertDayName(this,day));

        // When the "theme" preference is true, the screen uses white tints and text on black
        // cards. Otherwise it uses text_color on a card derived from the category colour.
        if (Preference.getBoolean("theme", this)) {
            ivTimetableTimeIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
            ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
            etTimetableTitle.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            etTimetableTitle.setHintTextColor(ContextCompat.getColor(this, R.color.color_white));
            cvTimeTableMainLayout.setCardBackgroundColor(Color.parseColor("#000000"));
            rlHeaderParent.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            headerTV.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            cvTimeTableMainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.accessibility_cards_shape));
            btnTimeTableConfirm.setImageDrawable(getResources().getDrawable(R.drawable.iv_confirmation_accessibility));
            tvTimetableTime.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tvTimetableTime.setHintTextColor(ContextCompat.getColor(this, R.color.color_white));
            deleteIV.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
        } else {
            ivTimetableTimeIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_color));
            ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_color));
            etTimetableTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            etTimetableTitle.setHintTextColor(ContextCompat.getColor(this, R.color.text_color));

            // Blends the category colour toward white, and the last argument grows by 7 for each
            // page. For example, pagePosition 3 passes 21, and the first page passes 0. color must
            // be a string that Color.parseColor accepts.
            int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor(color), Color.parseColor("#ffffff"), (pagePosition * 7));
            cvTimeTableMainLayout.setCardBackgroundColor(degradedBgColor);
            rlHeaderParent.setCardBackgroundColor(ContextCompat.getColor(this, R.color.test2));
            headerTV.setTextColor(ContextCompat.getColor(this, R.color.text_color));

            btnTimeTableConfirm.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_button));
            tvTimetableTime.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            tvTimetableTime.setHintTextColor(ContextCompat.getColor(this, R.color.text_color));
            deleteIV.setColorFilter(ContextCompat.getColor(this, R.color.text_color));
        }

        tvTimetableTime.setOnClickListener(this);
        ivTimetableTimeIcon.setOnClickListener(this);
        deleteIV.setOnClickListener(this);

        // Classes cards hide the icon button as INVISIBLE, so its space stays in the layout. They
        // never get its click listener, so the icon picker cannot open for them.
        if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
            ivTimetableAddIcon.setVisibility(View.INVISIBLE);
            etTimetableTitle.setHint(getString(R.string.class_title_hint));
        }
        else {
            etTimetableTitle.setHint(getString(R.string.time_table_title_hint));
            ivTimetableAddIcon.setVisibility(View.VISIBLE);
            ivTimetableAddIcon.setOnClickListener(this);
        }

        ivTimeTableFooterVIew.setImageDrawable(getResources().getDrawable(R.drawable.profile_footer_stack));

        // hourList and minutesList feed the time picker in invokeCustomTimePicker.
        String[] myResArray = getResources().getStringArray(R.array.timeArray);
        mTimeList = Arrays.asList(myResArray);

        String[] minutesArray = getResources().getStringArray(R.array.minutesArray);
        minutesList = Arrays.asList(minutesArray);

        String[] hoursArray = getResources().getStringArray(R.array.hoursArray);
        hourList = Arrays.asList(hoursArray);
    }

    /**
     * Returns the same result as removeActivity and closes the screen.
     */
    public void timeTablebottomCardsClicked(View view) {
        removeActivity();
    }

    /**
     * Update path. The time is validated and sent as the text shown in tvTimetableTime, which is
     * either the existing time or the last picked one, not selectedHour and selectedMinute.
     * endTime is always empty.
     */
    private void invokeUpdateCardApiFunctionality() {
        if (networkCheck.isConnectedToInternet()) {
            String title = etTimetableTitle.getText().toString();
            String text = tvTimetableTime.getText().toString();

            FoloLog.d(TAG, "invokeAddCardApiFunctionality, title : " + title);
            FoloLog.d(TAG, "invokeAddCardApiFunctionality, text : " + text);
            FoloLog.d(TAG, "invokeAddCardApiFunctionality, categoryId : " + categoryId);

            // When validation fails, callingApi stays untouched, so the user can fix the field and
            // tap confirm again.
            if (title.isEmpty())
                Toast.makeText(this, R.string.error_enter_title, Toast.LENGTH_SHORT).show();
            else if (tvTimetableTime.getText().toString().isEmpty())
                Toast.makeText(this, R.string.error_time_selection, Toast.LENGTH_SHORT).show();
            else {
                callingApi = true;

                FoloLog.e(TAG, "editDebug, invokeUpdateCardApiFunctionality, call update profile Api.........");
                String startTime = text;
                String endTime = "";
                FoloLog.e(TAG, "updating, moveToEditTimeTableActivity, endTime : " +endTime);
                FoloLog.e(TAG, "updating, moveToEditTimeTableActivity, startTime : " +startTime);

                // The stored card text is read from the local database by card id and sent as the
                // subtitle. Because of this, editing here does not change it.
                String subTitle = dbHelper.getCardTextForUpdate(cardId);
                FoloLog.d(TAG, "updateCardDebug, subTitle : "+subTitle);

                UpdateCardApi updateCardApi = new UpdateCardApi(this);

                // Only timetable cards send the chosen icon; classes cards send an empty icon.
                // filepath stays empty unless a camera or gallery image was chosen; without one the
                // card keeps the background stored for it. Any other category code sends nothing.
                String bgImage = filepath.isEmpty() ? dbHelper.getCardDataForCardId(cardId).getBgImage() : filepath;
                if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code)))
                    updateCardApi.callUpdateCardApi(cardId, title, categoryId, subTitle, "", categoryCode, date, "", "", startTime, endTime, "", "", "weekly", selectedIcon, color, "", bgImage);
                else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code)))
                    updateCardApi.callUpdateCardApi(cardId, title, categoryId, subTitle, "", categoryCode, date, "", "", startTime, endTime, "", "", "weekly", "", color, "", bgImage);
            }
        } else {
            // Without a connection nothing is sent, and the flag is cleared so a later tap can try
            // again.
            callingApi = false;
            Toast.makeText(this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Add path. Both the hour and the minute must be picked. For example, hour "09" and minute
     * "30" give startTime "09:30". The weekday number of the date is sent as a string. filepath is
     * "" unless an image was picked, and cardText is "" in add mode.
     */
    private void invokeAddCardApiFunctionality() {
        if (networkCheck.isConnectedToInternet()) {
            String title = etTimetableTitle.getText().toString();

            if (title.isEmpty())
                Toast.makeText(this, R.string.error_enter_title, Toast.LENGTH_SHORT).show();
            else if (selectedHour.isEmpty())
                Toast.makeText(this, R.string.error_time_selection, Toast.LENGTH_SHORT).show();
            else if (selectedMinute.isEmpty())
                Toast.makeText(this, R.string.error_time_selection, Toast.LENGTH_SHORT).show();
            else {
                // The flag is raised before the request starts, so a second confirm tap during the
                // call is ignored.
                callingApi = true;

                Date selectedDate = DateHelper.convertStringIntoDates(date);
                String startTime = selectedHour + ":" + selectedMinute;
                String endTime = "";

                AddCardsApi addCardsApi = new AddCardsApi(this);
                addCardsApi.callAddCards(title, categoryId, cardText,"", date,
                        "", "", startTime, endTime, "", "weekly",
                        categoryCode, selectedIcon, DateHelper.getDayOfWeek(selectedDate)+"", "",
                        color,"", filepath, false);
            }
        }
        else {
            callingApi = false;
            Toast.makeText(this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the category and the date with FoloConstant.TIME_TABLE_RESULT_CODE instead of
     * RESULT_OK, then finishes.
     */
    public void removeActivity() {
        Intent intent = new Intent();
        intent.putExtra("categoryCode", categoryCode);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("date", date);
        setResult(FoloConstant.TIME_TABLE_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_timetable_confirm:
                FoloLog.d(TAG, "updateProfileClassesDebug, btn_timetable_confirm clicked.........");
                FoloLog.d(TAG, "updateProfileClassesDebug, callingApi........."+callingApi);

                // The choice between add and update depends only on cameFrom, and in both cases
                // callingApi must be false.
                if (cameFrom.isEmpty() || cameFrom.equalsIgnoreCase("profile")) {
                    FoloLog.d(TAG, "updateProfileClassesDebug, addCard.........");
                    if (!callingApi)
                        invokeAddCardApiFunctionality();
                } else {
                    FoloLog.d(TAG, "updateProfileClassesDebug, updateCard.........");
                    if (!callingApi)
                        invokeUpdateCardApiFunctionality();
                }
                break;

            case R.id.classes_iv_delete:
                // Only an existing card (opened from card details) is deleted on the server. In
                // add mode the screen just finishes without setting a result.
                if (cameFrom.equalsIgnoreCase(getCameFromCardDetailsActivity)) {
                    DeleteCardApi deleteCardApi = new DeleteCardApi(this, categoryCode, "");
                    deleteCardApi.performDeleteCard(cardId);
                } else
                    finish();
                break;

            case R.id.cv_camera:
                // When checkMarshMellowPermission is true, the camera opens only after the
                // permission flow grants access. Otherwise it opens at once. The gallery case
                // below follows the same pattern.
                if (permissionUtill.checkMarshMellowPermission()) {
                    getCameraPermission();
                } else
                    openCamera();
                break;

            case R.id.cv_gallery:
                if (permissionUtill.checkMarshMellowPermission()) {
                    getStoragePermission();
                } else {
                    openGallery();
                }
                break;

            case R.id.iv_timetable_add_icon:
                invokeIconsDialog();
                break;

            case R.id.iv_timetable_time_icon:
            case R.id.tv_timetable_time:
                // The soft keyboard is closed first so it does not cover the picker.
                FoloConstant.closeSoftKeyPad(this, rlTimeTableParentLayout);
                invokeCustomTimePicker();
                break;

            // Tapping the background only hides the keyboard.
            case R.id.rlTimeTableParentLayout:
                FoloConstant.hideKeyboard(this);
                break;
        }
    }

    /**
     * True while the icon dialog is shown. It blocks building a second dialog, and dismissing the
     * dialog resets it.
     */
    private boolean isIconPickerDisplaying = false;

    /**
     * The dialog is built only when none is showing. The show, dismiss and close listeners below
     * are attached on every call, so iconPickerDialog and layoutClosePicker must already exist
     * when this runs.
     */
    private void invokeIconsDialog() {
        if (!isIconPickerDisplaying) {
            if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
                // Assets are read only on the first opening. Later calls reuse mIconList.
                if (mIconList != null && mIconList.size() > 0) {
                    FoloLog.d(TAG, "assetDebug, icons already added");
                } else {
                    boolean isIconAvailable = listAssetFiles("assets_icon");
                    if (isIconAvailable) {
                        FoloLog.d(TAG, "assetDebug, isIconAvailable true, mIconList.size : " + mIconList.size());
                    } else {
                        FoloLog.e(TAG, "assetDebug, isIconAvailable false");
                    }
                }
            }

            iconPickerDialog = new Dialog(this, R.style.IconPickerTheme);
            iconPickerDialog.setContentView(R.layout.layout_icon_picker_dialog);
            iconPickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            GridView gridView = iconPickerDialog.findViewById(R.id.grid_view);
            final View footer = iconPickerDialog.findViewById(R.id.grid_footer_tint);
            final View header = iconPickerDialog.findViewById(R.id.grid_header_tint);
            footer.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            layoutClosePicker = iconPickerDialog.findViewById(R.id.layout_closePicker);

            if (mIconList != null)
                gridView.setAdapter(new GridIconAdapter(this, mIconList));

            iconPickerDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
            iconPickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            iconPickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;

            Animation animate = AnimationUtils.loadAnimation(this, R.anim.anim_in);
            gridView.setAnimation(animate);
            iconPickerDialog.show();

            isIconPickerDisplaying = true;

            iconPickerDialog.setCanceledOnTouchOutside(false);
            // Cancelling puts back the icon tint that matches the current theme.
            iconPickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (Preference.getBoolean("theme", EditTimeTableCardsActivity.this))
                        ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(EditTimeTableCardsActivity.this, R.color.color_white), PorterDuff.Mode.SRC_IN);
                    else
                        ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(EditTimeTableCardsActivity.this, R.color.text_color), PorterDuff.Mode.SRC_IN);
                }
            });

            // The footer tint shows at the top of the list, the header tint at the bottom, and
            // neither in between. For example, first visible 10, 6 visible and 16 total gives 10 +
            // 6 >= 16, so the list counts as at the bottom.
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem == 0) {
                        // scrolled to the top
                        footer.setVisibility(View.VISIBLE);
                        header.setVisibility(View.GONE);
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                        // scrolled to the bottom
                        footer.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);
                    } else {
                        footer.setVisibility(View.GONE);
                        header.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Both tints are hidden while a finger is dragging the list. onScroll sets
                    // them again afterwards.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        // user is touching the list
                        footer.setVisibility(View.GONE);
                        header.setVisibility(View.GONE);
                    }
                }
            });
        }

        iconPickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FoloLog.w(TAG, "dialog showing..............");
            }
        });

        // Clearing the flag here lets the next tap reopen the picker. That covers the close
        // button, cancelling, and setSelectedIcon, which dismisses the dialog after a pick.
        iconPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface iface) {
                FoloLog.w(TAG, "dialog dismissed..............");
                isIconPickerDisplaying = false;
            }
        });

        layoutClosePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIconPickerDisplaying) {
                    isIconPickerDisplaying = false;
                    iconPickerDialog.dismiss();
                }
            }
        });
    }

    /**
     * The picker starts at the last time chosen in this screen, otherwise at the existing card's
     * time, and it gets "" in add mode before any choice. A new picker is built on each call, with
     * an empty third list.
     */
    private void invokeCustomTimePicker() {
        ivTimetableTimeIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_IN);
        tvTimetableTime.setTextColor(getResources().getColor(R.color.color_white));

        String selectedTime = existingTime;

        if (!TextUtils.isEmpty(userSelectedTime)) selectedTime = userSelectedTime;

        pickerPopWin = new TimePickerPopWin.Builder(this)
                .onDismiss(true)
                .build(hourList, minutesList, new ArrayList<String>(), selectedTime);
        pickerPopWin.showPopWin(EditTimeTableCardsActivity.this);
        pickerPopWin.setFocusable(true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the camera and gallery options. Once a picker has been created, back
        // dismisses it if it is showing, and otherwise cancels and finishes. With no picker yet,
        // it cancels and finishes.
        if (cvGallary.getVisibility() == View.VISIBLE)
            closeCameraAndGalleryOption();
        else if (pickerPopWin != null) {
            if (pickerPopWin.isShowing()) pickerPopWin.dismissPopWin();
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (cvGallary.getVisibility() == View.VISIBLE) {
            cvGallary.setVisibility(View.GONE);
            cvCamera.setVisibility(View.GONE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Stores the picked icon name and shows its asset image. It applies the theme tint, then
     * dismisses the dialog, and the dismiss listener clears isIconPickerDisplaying.
     */
    public void setSelectedIcon(String mSelectedIcon) {
        FoloLog.d(TAG, "iconDebug, setSelectedIconId calling...............");
        FoloLog.d(TAG, "iconDebug, setSelectedIconId mSelectedIcon : " + mSelectedIcon);

        selectedIcon = mSelectedIcon;
        try (InputStream ims = getAssets().open("assets_icon/" + selectedIcon)) {
            Drawable drawable = Drawable.createFromStream(ims, null);
            ivTimetableAddIcon.setImageDrawable(drawable);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Preference.getBoolean("theme", this)) {
            ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
        } else {
            ivTimetableAddIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        }
        if (iconPickerDialog != null) {
            iconPickerDialog.dismiss();
        } else {
            FoloLog.d(TAG, "iconDebug, iconPickerDialog is Null");
        }
    }

    /**
     * Reuses the launch intent, so the original extras go back with the new schedule date,
     * category code, title and text. It returns RESULT_OK and finishes.
     */
    public void updateLayout(String scheduleDate, String categoryCode, String cardTitle, String cardText) {
        FoloLog.d(TAG, "editDebug, updateLayout, scheduleDate : "+scheduleDate);
        FoloLog.d(TAG, "editDebug, updateLayout, categoryCode : "+categoryCode);
        FoloLog.d(TAG, "editDebug, updateLayout, cardTitle : "+cardTitle);
        FoloLog.d(TAG, "editDebug, updateLayout, cardText : "+cardText);

        Intent intent = getIntent();
        intent.putExtra(sendScheduleDateAfterUpdate, scheduleDate);
        intent.putExtra(sendCategoryCodeAfterUpdate, categoryCode);
        intent.putExtra(sendCardTitleAfterUpdate, cardTitle);
        intent.putExtra(sendCardTextAfterUpdate, cardText);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Walks the asset tree depth first and adds bare entry names to mIconList. A file lists no
     * children, so it returns true and its name is added. For example, assets_icon holding a.png
     * and b.png adds "a.png" and "b.png". A folder's name is added after its contents, and the
     * first IOException ends the walk with false.
     */
    private boolean listAssetFiles(String path) {
        boolean result = true;
        String[] list;

        try {
            list = getAssets().list(path);
            if (list.length > 0) {
                // This is a folder
                for (String file : list) {
                    if (!listAssetFiles(path + "/" + file)) {
                        result = false;
                        break;
                    }
                    mIconList.add(file);
                }
            }
        } catch (IOException e) {
            return false;
        }

        return result;
    }

    /**
     * verifyStoragePermissions gives the permissions still missing. If none are missing, or the
     * device is below M where runtime requests do not apply, the gallery opens directly. Otherwise
     * the request goes out with MULTIPLE_PERMISSIONS_STORAGE.
     */
    private void getStoragePermission() {
        FoloLog.e(TAG, "requestStoragePermission asking for permission");
        storagePermissionList = permissionUtill.verifyStoragePermissions(this);
        if (!storagePermissionList.isEmpty()) {
            //Requesting permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            } else
                openGallery();
        } else {
            FoloLog.e(TAG, "requestLocationPermission all permission granted");
            openGallery();
        }
    }

    /**
     * Missing camera-related permissions are requested with MULTIPLE_PERMISSIONS, and
     * onRequestPermissionsResult opens the camera once all are granted.
     */
    private void getCameraPermission() {
        FoloLog.e(TAG, "getCameraPermission asking for permission");
        cameraPermissionList = permissionUtill.verifyCameraPermissions(this);
        if (!cameraPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, cameraPermissionList.toArray(new String[cameraPermissionList.size()]), MULTIPLE_PERMISSIONS);
        } else {
            FoloLog.e(TAG, "getCameraPermission all permission granted");
            openCamera();
        }
    }

    /**
     * openCamera appends a timestamp and ".jpg" to this field, and onActivityResult rebuilds the
     * File from it, so both must see the same value.
     */
    private String fileName = "cardClickedPicture";
    /**
     * A dot-prefixed folder at the root of external storage where camera captures are written.
     */
    private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Folo";
    /**
     * Stays "" until a camera or gallery image is chosen. Both the add and update requests send it
     * as the background image.
     */
    private String filepath = "";

    private void openCamera() {
        File mFolder = new File(storagePath);
        // mkdir creates only this last folder level, and the capture is written into it.
        if (mFolder.exists() && mFolder.isDirectory())
            Log.e(TAG, "cameraBtn on click Folder Exists: " + mFolder.getAbsolutePath());
        else
            mFolder.mkdir();

        fileName = fileName + System.currentTimeMillis() + ".jpg";
        File f = new File(storagePath, fileName);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When checkNougatPermission is false, a plain file Uri is passed. Otherwise the file is
        // shared through the FileProvider authority, and the read-grant flag lets the camera app
        // use that Uri.
        if (!permissionUtill.checkNougatPermission())
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        else {
            Uri photoUri = FileProvider.getUriForFile(this, "com.ixnedex.folo.provider", f);
            FoloLog.e(TAG, "uri got after permission:" + photoUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // If no camera app can handle the intent, nothing happens and the user sees no message.
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLARY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On success, the capture path is rebuilt from storagePath and fileName. The file's
            // existence is only logged, and the path is stored and shown either way. On failure,
            // the options close and an error toast appears.
            case CAMERA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // show the captured image
                    File f = new File(storagePath, fileName);
                    FoloLog.e(TAG, "onActivityResult file exist :" + f.exists());
                    filepath = f.getAbsolutePath();
                    FoloLog.e(TAG, "onActivityResult path : "+filepath);
                    setImageToView(filepath);
                } else {
                    cvCamera.setVisibility(View.GONE);
                    cvGallary.setVisibility(View.GONE);
                    FoloConstant.showToast(this, getString(R.string.error_image_selection));
                }
                break;

            case GALLARY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick gives a content Uri. getRealPathFromURI turns it into a file
                    // path, and an empty or null path counts as a failed selection.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        FoloLog.d(TAG, "imageDebug, uri, selectedImage : "+selectedImage);
                        filepath = getRealPathFromURI(selectedImage);
                        FoloLog.d(TAG, "onActivityResult,(gallery)  realImagePath : "+filepath);
                        if (filepath != null && !filepath.isEmpty())
                            setImageToView(filepath);
                        else
                            FoloConstant.showToast(this, getString(R.string.error_image_selection));
                    } else {
                        FoloConstant.showToast(this, getString(R.string.error_image_selection));
                    }
                } else {
                    FoloConstant.showToast(this, getString(R.string.error_image_selection));
                    cvCamera.setVisibility(View.GONE);
                    cvGallary.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * An overlay over the background image that setImageToView tints to suit the theme.
     */
    private View viewBgImage;

    /**
     * Hides the source options, loads the image with Glide, and tints the overlay so the text
     * stays readable. A null or empty path only logs and leaves the background unchanged.
     */
    private void setImageToView(String filepath) {
        cvCamera.setVisibility(View.GONE);
        cvGallary.setVisibility(View.GONE);
        if (filepath != null && !filepath.isEmpty()) {
            FoloLog.d(TAG, "file is present ");
            Glide.with(this)
                    .load(filepath)
                    .into(ivBgImage);
            if (Preference.getBoolean("theme", this)) {
                viewBgImage.setBackgroundColor(ContextCompat.getColor(this, R.color.splash_tint));
            } else {
                viewBgImage.setBackgroundColor(ContextCompat.getColor(this, R.color.card_white_tint));
            }
        } else {
            FoloLog.d(TAG, "file is not present ");
        }
    }

    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        // When the resolver returns no cursor, the Uri's own path is used as the file path.
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            // Reads the DATA column of the first row. Without that row or column, or with a null
            // value, the result is "", which onActivityResult reports as a failed selection.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 && !cursor.isNull(idx) ? cursor.getString(idx) : "";
            cursor.close();
        }
        return result;
    }

    /**
     * Hides both source options, but only when the gallery option is visible.
     */
    public void closeCameraAndGalleryOption() {
        if (cvGallary.getVisibility() == View.VISIBLE) {
            cvCamera.setVisibility(View.GONE);
            cvGallary.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Each permission starts at 0, which equals PERMISSION_GRANTED, and is then
                // overwritten by the actual results. So a permission left out of the request,
                // because it was already held, counts as granted. A denied CAMERA still fails the
                // check.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    FoloLog.e(TAG, "all permission granteed calling check permission");
                    openCamera();
                } else {
                    FoloLog.e(TAG, "all permission not granteed");
                    // If the system will still show a rationale for storage or camera, the dialog
                    // offers another request. Otherwise the dialog sends the user to app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        getProfilePermissionDialog(true);
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        getProfilePermissionDialog(true);
                    } else {
                        getProfilePermissionDialog(false);
                    }
                }
            }
            break;

            case MULTIPLE_PERMISSIONS_STORAGE: {
                // Same defaults as above. If either storage permission is missing, a dialog offers
                // to request it again.
                Map<String, Integer> permsn = new HashMap<String, Integer>();
                permsn.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                permsn.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                for (int i = 0; i < permissions.length; i++)
                    permsn.put(permissions[i], grantResults[i]);

                if (permsn.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permsn.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    FoloLog.e(TAG, "all permission granteed calling check permission");
                    openGallery();
                } else {
                    FoloLog.e(TAG, "all permission not granteed");
                    getStoragePermissionDialog();
                }
            }
            break;
        }
    }

    //////////% DIALOG %////////
    public void getStoragePermissionDialog() {
        // A dialog that cannot be cancelled. Retry runs the storage permission flow again, and
        // deny only shows a toast about changing settings.
        final Dialog permissiondialog = new Dialog(EditTimeTableCardsActivity.this);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setContentView(R.layout.profile_permission_dialog);
        try {
            permissiondialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        permissiondialog.setCanceledOnTouchOutside(false);
        permissiondialog.setCancelable(false);

        Button retryBtn = permissiondialog.findViewById(R.id.retryBtn);
        Button denyBtn = permissiondialog.findViewById(R.id.denyBtn);

        TextView dialogBody = permissiondialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(getResources().getString(R.string.profile_storage_permission_dialog_title));

        retryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissiondialog.dismiss();
                getStoragePermission();
            }
        });
        denyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissiondialog.dismiss();
                FoloConstant.showToast(EditTimeTableCardsActivity.this, getString(R.string.changeSettingText));
            }
        });

        permissiondialog.show();
    }

    /**
     * When denied is false, the retry button is relabelled and opens the app settings page. When
     * it is true, retry requests the camera permissions again. Either way the dialog cannot be
     * cancelled except through its buttons.
     */
    public void getProfilePermissionDialog(boolean denied) {
        final Dialog permissiondialog = new Dialog(EditTimeTableCardsActivity.this);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setContentView(R.layout.profile_permission_dialog);
        try {
            permissiondialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        permissiondialog.setCanceledOnTouchOutside(false);
        permissiondialog.setCancelable(false);

        Button retryBtn = permissiondialog.findViewById(R.id.retryBtn);
        Button denyBtn = permissiondialog.findViewById(R.id.denyBtn);

        TextView dialogBody = permissiondialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(getResources().getString(R.string.profile_permission_dialog_title));

        if (!denied) {
            retryBtn.setText(getString(R.string.permission_dialog_button_text));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    permissiondialog.dismiss();
                    startInstalledAppDetailsActivity(EditTimeTableCardsActivity.this);
                }
            });
        } else {
            retryBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    permissiondialog.dismiss();
                    getCameraPermission();
                }
            });
        }
        denyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissiondialog.dismiss();
                Toast.makeText(EditTimeTableCardsActivity.this, getString(R.string.changeSettingText), Toast.LENGTH_SHORT).show();
            }
        });

        permissiondialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view named after the class each time the screen comes to the front.
        FoloApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * Clears the in-flight flag so confirm can submit again after a failed request.
     */
    public void notifyError() {
        callingApi = false;
    }

    /**
     * Returns RESULT_OK with the category, id and date, and sends the date again under the
     * scheduleDate key, then finishes.
     */
    public void updateCards() {
        Intent intent = new Intent();
        intent.putExtra("categoryCode", categoryCode);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("date", date);
        intent.putExtra(sendScheduleDateAfterUpdate, date);
        setResult(RESULT_OK, intent);
        finish();
    }

    private TextView tvTimetableTime;
    /**
     * Empty until the first time is picked, and it takes precedence over existingTime when the
     * picker reopens.
     */
    private String userSelectedTime = "";

    /**
     * The hour goes into selectedHour and the minute into selectedMinute.
     * invokeAddCardApiFunctionality needs both non-empty. userSelectedTime keeps the pair so that
     * reopening the picker starts from it.
     */
    public void setPickersTimeNew(String hour, String minute) {
        FoloLog.d(TAG, "setPickersTimeNew, hour : "+hour);
        FoloLog.d(TAG, "setPickersTimeNew, minute : "+minute);
        selectedHour = hour;
        selectedMinute = minute;

        String time_period = selectedHour + ":" + selectedMinute;
        // Once a time is set, the clock icon is hidden and the text shows the pair. For example,
        // "08" and "45" show "08:45".
        ivTimetableTimeIcon.setVisibility(View.GONE);
        tvTimetableTime.setText(time_period);

        userSelectedTime = time_period;

        if (Preference.getBoolean("theme", this))
            tvTimetableTime.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        else
            tvTimetableTime.setTextColor(ContextCompat.getColor(this, R.color.text_color));
    }
}
