/*
 * Shows the category card stack for one date so the user can enable or disable categories, switch
 * to another date, open the profile or add a new category card. onCreate reads the "selectedDate"
 * extra, builds the views in init and then fills the stack from the local database in updateData.
 * Picking a new date shows a blocking progress dialog and calls the category API. A
 * "DASHBOARD_ACTIVITY" broadcast, handled only between onResume and onPause, dismisses that dialog
 * and can reload the cards. The close button and back both go through confirmChanges, and results
 * from launched screens decide whether this activity finishes with ADD_CATEGORY_RESULT_CODE.
 */
package com.ixnedex.folo.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.CategoryStackAdapter;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiClasses.UpdateCategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.cardstack.AllMoveDownAnimatorAdapter;
import com.ixnedex.folo.cardstack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddCategoryActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    private DbHelper dbHelper;
    private CategoryStackAdapter categoryStackAdapter;
    private ArrayList<CategoryResultData> categoryList;
    public FrameLayout footerLayout;
    /**
     * Parsed form of selectedDateString; both are set together in onCreate and in the date picker
     * callback, so they describe the same day.
     */
    private Date selectedDate;
    private String selectedDateString = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        // The theme must be set before setContentView, because views already inflated do not pick
        // up a later setTheme.
        if (Preference.getBoolean("theme", AddCategoryActivity.this)){
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_add_category);

        selectedDateString = getIntent().getStringExtra("selectedDate");
        FoloLog.d(TAG, "addCategoryCardDebug, addCategoryActivity, selectedDateString : " + selectedDateString);
        selectedDate = DateHelper.getDateFromStringDate(selectedDateString);
        // init must run first: it creates dbHelper and categoryStackAdapter, which updateData
        // dereferences.
        init();
        updateData();
    }

    /* init method to initialise the views from layout file */
    private void init() {
        categoryList = new ArrayList<>();
        footerLayout = findViewById(R.id.add_category_footer);
        ImageView ivRedDot = findViewById(R.id.ivRedDot);

        dbHelper = new DbHelper(this);
        CardStackView mCategoryStackView = findViewById(R.id.add_category_stack_view);
        mCategoryStackView.ALLOW_CLICK = false;
        // The adapter gets the date string at construction and is given any later change through
        // setSelectedDate in the picker callback.
        categoryStackAdapter = new CategoryStackAdapter(this, mCategoryStackView, selectedDateString);
        mCategoryStackView.setAdapter(categoryStackAdapter);
        mCategoryStackView.setAnimatorAdapter(new AllMoveDownAnimatorAdapter(mCategoryStackView, this));

        findViewById(R.id.ll_add_category_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCategoryActivity.this, NewProfileActivity.class);
                startActivityForResult(intent, FoloConstant.PROFILE_REQUEST_CODE);
            }
        });

        findViewById(R.id.ll_add_category_diary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeDatePicker();
            }
        });

        findViewById(R.id.btn_add_category_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmChanges();
            }
        });

        String name = Preference.getString("userName", AddCategoryActivity.this);
        String gender = Preference.getString("gender", AddCategoryActivity.this);

        // The red dot flags the profile entry whenever either the stored name or gender is empty.
        if (name.isEmpty() || gender.isEmpty()) {
            ivRedDot.setVisibility(View.VISIBLE);
        } else {
            ivRedDot.setVisibility(View.GONE);
        }
    }

    /* it will open a date picker dialog to select date */
    private void invokeDatePicker() {
        // The dialog opens on the currently selected date rather than today.
        Calendar mCalender = Calendar.getInstance();
        mCalender.setTime(selectedDate);
        int mYear = mCalender.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses for its
        // month argument.
        int mMonth = mCalender.get(Calendar.MONTH);
        int mDay = mCalender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // selectedMonth is zero-based, so it gets 1 added; month index 2 and day 5 give a
                // string ending "-3-5", with no zero padding, which is then parsed and
                // re-formatted by DateHelper into the stored form.
                String dateString = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                selectedDate = DateHelper.getDateFromStringDate(dateString);
                selectedDateString = DateHelper.getCurrentDateString(selectedDate);
                categoryStackAdapter.setSelectedDate(selectedDateString);
                FoloLog.d(TAG, "DashDateDebug, userSelectedDate : " + selectedDateString);

                // The dialog cannot be cancelled by the user; it is closed only by
                // dismissProgressDialog when the broadcast receiver fires.
                progressDialog = new ProgressDialog(AddCategoryActivity.this, R.style.progress_dialog_theme);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();

                CategoryApi categoryApi = new CategoryApi(AddCategoryActivity.this);
                // The selected date string is passed as both date arguments, so the request covers
                // that single day.
                categoryApi.callCategoryApi("userCategory", selectedDateString, selectedDateString);

            }
        }, mYear, mMonth, mDay);

        mDatePicker.show();
    }

    /* it will navigate to AddCategoryCardActivity to add a new category for a selected date */
    public void navigateToAddCategory() {
        Intent intent = new Intent(this, AddCategoryCardActivity.class);
        intent.putExtra("selectedDate", selectedDateString);
        // The child is started with request code 101, but onActivityResult tests result code 101,
        // so it is the child's returned code that makes this screen finish.
        startActivityForResult(intent, 101);
    }

    /* listener method for the result of activities launched from AddCategoryActivity */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FoloLog.d(TAG, "redirectDebug, resultCode : " + resultCode);
        FoloLog.d(TAG, "redirectDebug, alarmRequestCode : " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Checked first, so a result code of 101 finishes this screen whatever the request code
        // was.
        if (resultCode == 101) {
            FoloLog.e(TAG, "onActivityResult  time is : " + System.currentTimeMillis());
            FoloLog.d(TAG, "addCategoryCardDebug, if(resultCode == FoloConstant.CATEGORY_REQUEST_CODE)");

            setResult(FoloConstant.ADD_CATEGORY_RESULT_CODE);
            finish();

        } else if (requestCode == 111 || requestCode == FoloConstant.EDIT_NOTES_REQUEST_CODE ||
                requestCode == FoloConstant.COUNTDOWN_REQUEST_CODE || requestCode == FoloConstant.BIRTHDAY_REQUEST_CODE) {
            if (resultCode == RESULT_OK || resultCode == FoloConstant.EDIT_NOTES_RESULT_CODE || resultCode == FoloConstant.TIME_TABLE_RESULT_CODE ||
                    resultCode == FoloConstant.COUNTDOWN_RESULT_CODE || resultCode == FoloConstant.BIRTHDAY_RESULT_CODE) {
                setResult(FoloConstant.ADD_CATEGORY_RESULT_CODE);
                finish();
            }
        } else if (resultCode == FoloConstant.PROFILE_RESULT_CODE) {
            categoryStackAdapter.notifyDataSetChanged();
        }
    }

    /* it updates all the category cards with there respective informations */
    private void updateData() {
        FoloLog.i(TAG, "updateData, selectedDateString " + selectedDateString);
        if (categoryList != null) {
            categoryList.clear();
        }
        // The list is replaced by a fresh read from the database, so cards always reflect the
        // stored categories.
        categoryList = dbHelper.getAllCategoriesData(this);

        // A synthetic entry with only a name and a red background is appended last, giving the
        // stack a trailing "add" card.
        CategoryResultData data = new CategoryResultData();
        data.setCategoryName(getResources().getString(R.string.category_add_tab_text));
        data.setBackgroundColor("#ff0000");
        categoryList.add(data);

        // A zero delay still defers the adapter update to a later pass of the main looper instead
        // of running it inside the current call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryStackAdapter.updateData(categoryList);
            }
        }, 0);
    }

    @Override
    public void onBackPressed() {
        confirmChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Register this screen with the Analytics utility
        FoloApplication.getInstance().trackScreenView("AddCategoryActivity");
        // Registering here and unregistering in onPause keeps the two calls paired, so the
        // receiver only runs while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DASHBOARD_ACTIVITY");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /* broadcast receiver -> closes the progress dialog and reloads the categories when the cards of the new date arrived */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FoloLog.e(TAG, "broadcastReceiver on receive calling.....");
            FoloLog.d(TAG, "DashDateDebug, broadcastReceiver on receive calling..... ");
            dismissProgressDialog();
            String message = intent.getStringExtra("message");
            // Every broadcast dismisses the dialog, but only an empty message or the card fetch's
            // success (the end of the date change's loading) reloads the categories.
            if (message != null && (message.isEmpty() || message.equalsIgnoreCase(getString(R.string.cardSuccess)))) {
                updateData();
            }
        }
    };

    /**
     * Dismisses the picker's progress dialog if it is showing; it does nothing when no dialog was
     * ever created.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalStateException ie) {
            // An IllegalStateException from dismiss is printed instead of crashing the activity.
            ie.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Zero resource ids turn off the enter and exit animations for this transition.
        overridePendingTransition(0, 0);
    }

    /* it submits the category changes unless all categories are disabled */
    private void confirmChanges() {

        // The cast requires the adapter to hand back an ArrayList; a null or empty list falls
        // through and nothing happens.
        ArrayList<CategoryResultData> updateCategoryList = (ArrayList<CategoryResultData>) categoryStackAdapter.getEnableCategoryList();
        if (updateCategoryList != null && updateCategoryList.size() > 0) {
            FoloLog.d(TAG, "CheckChangeDebug, confirmChanges, updateCategoryList.size() : " + updateCategoryList.size());
            int inactiveCount = 0;
            for (int i = 0; i < updateCategoryList.size(); i++) {
                String categoryStatus = updateCategoryList.get(i).getCategoryStatus();
                // The status is compared case-insensitively against the inactive status string.
                if (categoryStatus.equalsIgnoreCase(getString(R.string.inactive_category_status))) {
                    inactiveCount++;
                }
            }
            // With 3 entries all inactive, 3 == 3 gives the toast and no request; with 2 of 3
            // inactive, the API call is made.
            if (inactiveCount == updateCategoryList.size()) {
                Toast.makeText(this, "" + getString(R.string.message_if_all_category_disable), Toast.LENGTH_SHORT).show();
            } else {
                UpdateCategoryApi updateCategoryApi = new UpdateCategoryApi(this);
                updateCategoryApi.callUpdateCategoryApi(updateCategoryList);
            }
        }
    }


    /**
     * Public so other code can close this screen with result code 110033.
     */
    public void removeActivity() {
        setResult(110033);
        finish();
        // Called after finish so that the slide-down animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_no_change, R.anim.slide_down_duration_500);
    }
}
