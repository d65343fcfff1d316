/*
 * Lets a user fill in a profile (name, gender, birthday, school, grade), submit it, and then move
 * on to the dashboard. onCreate does the setup: it prefills the fields from Preference, fills the
 * gender spinner and the date-picker columns from string arrays, and starts the school and grade
 * request. getSchoolAndGradeListFromDatabase later loads the suggestion lists from DbHelper into
 * the two autocomplete fields. A birthday pick arrives through setPickersTime, which keeps a
 * hyphen-separated copy for reopening the picker and shows a dot-separated label. The submit click
 * checks the name, turns the gender and date into the forms passed to UpdateProfileApi, and
 * callDashboard does the hand-off that ends this screen.
 */
package com.ixnedex.folo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.SchoolAndGradeApi;
import com.ixnedex.folo.apiClasses.UpdateProfileApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FbKanubaBoldButton;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.wheelPicker.TimePickerPopWin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks for all of its bound views itself through onClick, which switches on the view id.
 */
public class CreatProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreatProfileActivity.class.getSimpleName();

    @BindView(R.id.tv_school)
    AutoCompleteTextView autoTvSchool;

    @BindView(R.id.tv_grade)
    AutoCompleteTextView autoTvGrade;

    @BindView(R.id.llCreateProfileMain)
    LinearLayout llCreateProfileMain;

    @BindView(R.id.svCreateProfileParent)
    ScrollView svCreateProfileParent;

    @BindView(R.id.sp_gender)
    Spinner spGender;

    @BindView(R.id.tv_birthday)
    TextView tvBirthday;

    @BindView(R.id.btn_profile)
    FbKanubaBoldButton profileButton;

    @BindView(R.id.tv_username)
    TextView tvUserName;

    @BindView(R.id.rl_profile_birthday)
    RelativeLayout rlProfileBirthday;

    private ArrayAdapter<String> adapter;

    /**
     * Entries of the day, month and year string arrays, passed unchanged to the wheel picker as
     * its three columns.
     */
    private List<String> daysList, monthsList, yearsList;

    /**
     * Holds the last picked birthday; only year, month and day are ever set, so the time of day
     * stays as it was when the activity was created.
     */
    private Calendar mCalender;

    private DbHelper dbHelper;

    private List<String> gradeNameList;

    private List<String> schoolNameList;

    Preference preference;

    private AssetManager assetManager;

    /**
     * Font loaded from assets in onCreate; the gender adapter reads this field each time it draws
     * a row, not when the adapter is built.
     */
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_profile);

        ButterKnife.bind(this);

        preference = new Preference(this);
        dbHelper = new DbHelper(this);

        // set date parameters
        String[] daysArray = getResources().getStringArray(R.array.daysArray);
        daysList = Arrays.asList(daysArray);

        String[] monthsArray = getResources().getStringArray(R.array.monthArray);
        monthsList = Arrays.asList(monthsArray);

        String[] yearsArray = getResources().getStringArray(R.array.yearsArray);
        yearsList = Arrays.asList(yearsArray);

        // set gender spinner data
        String[] genderArray = getResources().getStringArray(R.array.array_gender);
        List genderArrayList = Arrays.asList(genderArray);
        // Position 0 is drawn in the indicator colour so it reads as a placeholder, and every
        // other row uses the normal text colour, both in the closed spinner and in its dropdown.
        adapter = new ArrayAdapter(this, R.layout.spinner_textview, genderArrayList) {

            @Override
            public boolean isEnabled(int position) {
                // Every row, placeholder 0 included, stays selectable; a placeholder whose text
                // matches neither the male nor the female strings is later submitted as the others
                // code.
                return true;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(R.id.sp_tv);
                if (position == 0) {
                    tv.setTextColor(CreatProfileActivity.this.getResources().getColor(R.color.pager_indicator_color));
                } else {
                    tv.setTextColor(CreatProfileActivity.this.getResources().getColor(R.color.text_color));
                }

                tv.setTypeface(tf);
                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv_gender = (TextView) view;
                tv_gender.setTypeface(tv_gender.getTypeface(), Typeface.BOLD);

                if (position == 0) {
                    tv_gender.setTextColor(CreatProfileActivity.this.getResources().getColor(R.color.pager_indicator_color));
                } else {
                    tv_gender.setTextColor(CreatProfileActivity.this.getResources().getColor(R.color.text_color));
                }
                tv_gender.setTypeface(tf);
                return view;
            }
        };

        // Picking a suggestion hides the keyboard so it does not cover the chosen value or the
        // rest of the form.
        autoTvGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                closeSoftKeyBoard();
            }
        });

        autoTvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                closeSoftKeyBoard();
            }
        });

        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spGender.setAdapter(adapter);

        // Right-to-left layout direction mirrors the spinner, placing its selected text and arrow
        // from the right edge.
        spGender.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // set current system date object
        mCalender = Calendar.getInstance();

        // Both start empty; getSchoolAndGradeListFromDatabase clears them and then replaces them
        // with the database results.
        schoolNameList = new ArrayList<>();
        gradeNameList = new ArrayList<>();


        // set user profile data...
        setUserProfile();

        // call school and grade list api ...
        invokeSchoolAndGradeApi();

        // The font is loaded after the adapter and setUserProfile have run; that still reaches the
        // spinner rows because they are drawn only after onCreate returns.
        assetManager = getApplicationContext().getAssets();
        tf = Typeface.createFromAsset(assetManager, "KanuVag-Bold.otf");

        autoTvSchool.setTypeface(tf);
        autoTvGrade.setTypeface(tf);
        tvBirthday.setTypeface(tf);

        tvBirthday.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        rlProfileBirthday.setOnClickListener(this);
        autoTvSchool.setOnClickListener(this);
        autoTvGrade.setOnClickListener(this);
        svCreateProfileParent.setOnClickListener(this);
        llCreateProfileMain.setOnClickListener(this);
    }


    // close soft keyboard ...
    public void closeSoftKeyBoard() {
        // Uses the focused view's window token; when nothing has focus there is no token to use,
        // so nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // service call for school and grade list
    public void invokeSchoolAndGradeApi() {
        // Only starts the request; the autocomplete suggestions stay as they are until
        // getSchoolAndGradeListFromDatabase runs.
        SchoolAndGradeApi schoolAndGradeApi = new SchoolAndGradeApi(this);
        schoolAndGradeApi.callSchoolAndGradeApi();
    }

    // set user profile data..
    private void setUserProfile() {

        // Each value is tested with isEmpty without a null check, so getString is expected to
        // return non-null strings; grade and school are written to the fields even when empty.
        String userName = Preference.getString("userName", this);
        String gender = Preference.getString("gender", this);
        String birthday = Preference.getString("birthday", this);
        String grade = Preference.getString("grade", this);
        String school = Preference.getString("school", this);

        // set username
        if (!userName.isEmpty()) {
            tvUserName.setText(userName);
        }

        if (!birthday.isEmpty()) {
            tvBirthday.setText(DateHelper.dotSeparatedDateFormatForProfile(birthday));
        }

        autoTvGrade.setText(grade);
        autoTvSchool.setText(school);

        if (!gender.isEmpty()) {
            // Maps the stored gender to a spinner row: the male text or "0" selects row 1, the
            // female text or "1" selects row 2, and anything else, or nothing stored, selects
            // placeholder row 0.
            if (gender.equalsIgnoreCase(getString(R.string.male)) || gender.equalsIgnoreCase("0")) {
                spGender.setSelection(1);
            } else if (gender.equalsIgnoreCase(getString(R.string.female)) || gender.equalsIgnoreCase("1")) {
                spGender.setSelection(2);
            } else {
                spGender.setSelection(0);
            }
        } else {
            spGender.setSelection(0);
        }
    }

    /**
     * Birthday in hyphen form as last sent with a profile update; it is kept between clicks.
     */
    String hyphonFormattedDob = "";

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_profile:

                String userName = tvUserName.getText().toString();
                String userBirthDay = tvBirthday.getText().toString();
                String userGrade = autoTvGrade.getText().toString();
                String userSchool = autoTvSchool.getText().toString();
                String userGender = String.valueOf(spGender.getSelectedItem());
                String genderStatus = "";

                // An empty name stops the submit with a toast, and break leaves the switch so no
                // request is sent; the other fields are not checked and may be sent empty.
                if (userName.isEmpty()) {
                    Toast.makeText(CreatProfileActivity.this, getString(R.string.enterUserName), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The code strings are accepted as well as the display texts, so a row that
                // already shows a code passes through unchanged; every other text, placeholder row
                // 0 included, becomes the others code.
                if (userGender.equalsIgnoreCase(getString(R.string.male)) ||
                        userGender.equalsIgnoreCase(getString(R.string.male_gender_code))) {

                    genderStatus = getString(R.string.male_gender_code);
                } else if (userGender.equalsIgnoreCase(getString(R.string.female)) ||
                        userGender.equalsIgnoreCase(getString(R.string.female_gender_code))) {
                    genderStatus = getString(R.string.female_gender_code);
                } else {
                    genderStatus = getString(R.string.others_gender_code);
                }

                // A dot means the label is in dd.MM.yyyy form, as written by updateLabel (for
                // example 07.03.2005), so it is converted to hyphen form; a label without a dot is
                // sent exactly as shown.
                if (userBirthDay.contains(".")) {
                    hyphonFormattedDob = DateHelper.dotToHyphonDateFormat(userBirthDay);

                } else {
                    hyphonFormattedDob = userBirthDay;
                }

                UpdateProfileApi updateProfileApi = new UpdateProfileApi(this);
                // This activity's own string is passed as the caller name, together with the
                // stored profile image.
                updateProfileApi.callUpdateProfileAPI(this, getString(R.string.creat_profile_activity),
                        userName, genderStatus, hyphonFormattedDob, userGrade, userSchool,
                        Preference.getString("profileImage", this));

                break;

            case R.id.rl_profile_birthday:
                invokeDatePicker();
                break;


            // Same as the birthday row, except that the keyboard is hidden before the picker
            // opens.
            case R.id.tv_birthday:
                FoloConstant.hideKeyboard(this);
                invokeDatePicker();

                break;

            case R.id.tv_grade:

                // Showing the dropdown on click lists the suggestions without any typing.
                autoTvGrade.showDropDown();
                break;

            case R.id.tv_school:
                autoTvSchool.showDropDown();
                break;

            case R.id.svCreateProfileParent:
            case R.id.llCreateProfileMain:
                // hide keyboard...
                FoloConstant.hideKeyboard(this);
                break;
        }

    }

    /**
     * Initial date handed to the picker; it stays empty until the user has picked a date in this
     * activity, and after that it follows userSelectedBirthday.
     */
    String selectedDate = "";

    // date picker dialog...
    private void invokeDatePicker() {

        // Only a date picked here is passed on; the birthday prefilled from Preference is not
        // given to the picker.
        if (!TextUtils.isEmpty(userSelectedBirthday)) {
            selectedDate = userSelectedBirthday;
        }
        TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(this)
                .onDismiss(true)
                .build(daysList, monthsList, yearsList, selectedDate);
        pickerPopWin.showPopWin(this);
    }

    // get grade and school data from database...
    public void getSchoolAndGradeListFromDatabase() {
        // Empties the lists the previous adapters still hold. The new adapters replace them
        // straight after.
        clearList();

        // Both fields are replaced by whatever DbHelper returns; the grade adapter is set only
        // when that result is non-null, while the school adapter is always set.
        gradeNameList = dbHelper.getGradeNamesList();
        schoolNameList = dbHelper.getSchoolNameList();

        if (gradeNameList != null) {
            ArrayAdapter<String> gradeNameAdapter = new ArrayAdapter<>(this, R.layout.simple_text_view, gradeNameList);
            autoTvGrade.setThreshold(0);
            autoTvGrade.setAdapter(gradeNameAdapter);
        }
        autoTvSchool.setThreshold(0);
        autoTvSchool.setAdapter(new ArrayAdapter<>(this, R.layout.simple_text_view, schoolNameList));
    }

    // clear list object...
    private void clearList() {
        // The null checks cover lists left null by an earlier database load.
        if (schoolNameList != null) {
            schoolNameList.clear();
        }

        if (gradeNameList != null) {
            gradeNameList.clear();
        }
    }

    // navigate to dashboard...
    public void callDashboard() {
        // get user settings...
        FoloConstant.getUserSettings(CreatProfileActivity.this);

        // get standard categories
        FoloConstant.getStandardCategories(this);


        // finish removes this screen, so Back from the dashboard does not return here;
        // overridePendingTransition comes after startActivity and finish so the slide-up animation
        // applies to this switch.
        startActivity(new Intent(CreatProfileActivity.this, DashboardActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Picked date as year-month-day, written by setPickersTime; it stays empty until the first
     * pick.
     */
    private String userSelectedBirthday = "";

    @Override
    protected void onResume() {
        super.onResume();
        // The tracked screen name is this fixed string, not the class's simple name.
        FoloApplication.getInstance().trackScreenView("CreateProfileActivity");
    }

    // set year, month and date..
    public void setPickersTime(String day, String month, String year) {
        // Example: day "07", month "03", year "2005" gives "2005-03-07"; Calendar counts months
        // from 0, so month 3 is stored as 2, which is March. Parts that are not numeric make
        // parseInt throw.
        userSelectedBirthday = year + "-" + month + "-" + day;
        mCalender.set(Calendar.YEAR, Integer.parseInt(year));
        mCalender.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        mCalender.set(Calendar.DATE, Integer.parseInt(day));
        updateLabel();
    }

    // update selected date label
    private void updateLabel() {
        // Shows the date as day.month.year, for example 07.03.2005; Locale.US keeps Western digits
        // whatever the device locale is.
        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // This local selectedDate hides the field of the same name, which this method leaves
        // unchanged.
        String selectedDate = sdf.format(mCalender.getTime());
        FoloLog.d(TAG, "updateLabel(), selectedDate : " + selectedDate);

        tvBirthday.setText(selectedDate);
    }
}
