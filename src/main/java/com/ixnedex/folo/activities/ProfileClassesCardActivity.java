/*
 * Shows a swipeable, day-by-day pager of cards for either the timetable or the classes section,
 * picked by the "position" extra, with a header that shows the day of the current page. Page 301
 * stands for today, and every page index is turned into a date by the offset 301 minus the index.
 * onCreate runs initViews first so that the section id, position and date are set before the
 * adapter is built and the category is read from the database. The add button opens
 * EditTimeTableCardsActivity for the date of the current page. When that editor returns, the
 * fragment of the current page is told to redraw its cards.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.ProfileClassesViewPagerAdapter;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.fragments.ProfileClassesFragment;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.Date;

public class ProfileClassesCardActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    public TextView mTextTitle;
    private ImageView addCardIV;
    private ProfileClassesViewPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * 1 selects the timetable section and any other value selects classes; initViews replaces it
     * with the "position" extra.
     */
    private int selectedPosition = 1;
    /**
     * initViews sets this to one of two string resources; the adapter and the category lookup both
     * use it.
     */
    private String standardCategoryId = "";//default
    private String selectedDate = "";
    private String categoryCode = "";
    private DbHelper dbHelper;
    private CategoryResultData categoryResultData = null;
    private TextView footerTV,emptyCardTitleTV;
    private ImageView footerIV;
    private ImageView bottomStackIV;
    private RelativeLayout rlTimetableFooter;
    /**
     * Read from the "theme" preference; true switches the header, footer and background to the
     * black accessibility styling.
     */
    boolean accessibility;
    private View bgColorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the colour takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_profile_classes_card);

        // Must come before the adapter and the database lookup below, because it fills
        // standardCategoryId, selectedPosition and selectedDate from the intent and the
        // preferences.
        initViews();
        // The pager opens on page 301, which is today, so the header starts on today's day.
        DateHelper.setCurrentProfileDate(new Date());
        mTextTitle.setText(DateHelper.getDayFromDate(new Date()));

        int pageMargin = FoloConstant.dp2px(this, 8);
        int horizontalPagePadding = FoloConstant.dp2px(this, 16);
        // With clipping off and 16dp side padding, the neighbouring cards show at each edge, 8dp
        // apart.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(pageMargin);
        viewPager.setPadding(horizontalPagePadding, 0, horizontalPagePadding, 0);


        adapter = new ProfileClassesViewPagerAdapter(getSupportFragmentManager(), this, categoryCode, standardCategoryId, selectedPosition, selectedDate);
        viewPager.setAdapter(adapter);
        // Starting at 301 leaves room to swipe both ways; the date offset is 301 minus the page,
        // so this page has an offset of 0.
        viewPager.setCurrentItem(301);
        //Listening to viewPager page change
      viewPager.addOnPageChangeListener(new PageChangeListener());

        // Read once here; onClick uses it to fill the editor's extras and logs instead of opening
        // the editor while it is null.
        categoryResultData = dbHelper.getCategoriesDataByStandardId(standardCategoryId);//getting category Data
        addCardIV.setOnClickListener(this);
        bottomStackIV.setOnClickListener(this);



        if (accessibility){
            // Both branches set the same four views, so switching themes never leaves one view
            // with the other theme's look.
            rlTimetableFooter.setBackground(ContextCompat.getDrawable(this, R.drawable.accessibility_cards_shape));
            mTextTitle.setBackground(ContextCompat.getDrawable(this,R.drawable.accessibility_cards_shape));
            footerIV.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
            bgColorView.setBackgroundColor(getResources().getColor(R.color.color_black));
        }
        else{
            rlTimetableFooter.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_new_profile_user_info_footer));
            mTextTitle.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_new_profile_user_info_footer));
            footerIV.setColorFilter(ContextCompat.getColor(this, R.color.color_black));
            bgColorView.setBackgroundColor(getResources().getColor(R.color.test2));

        }
    }


    private void initViews() {

        emptyCardTitleTV=findViewById(R.id.profile_tv_empty_card);
        mTextTitle = findViewById(R.id.profile_classes_header_tv);
        rlTimetableFooter = findViewById(R.id.profile_classes_footer);
        footerIV = findViewById(R.id.profile_classes_footer_iv);
        footerTV = findViewById(R.id.profile_classes_footer_tv);
        addCardIV = findViewById(R.id.profile_classes_add_card_iv);
        bottomStackIV=findViewById(R.id.profile_classes_back_iv);
        viewPager = findViewById(R.id.profile_classes_vp);
        bgColorView = findViewById(R.id.bg_color_view);

        dbHelper = new DbHelper(this);
        selectedDate = DateHelper.getCurrentDateString(new Date());//setting default date

        Intent intent = getIntent();
        // If the extra is missing, the default is 1, the timetable section.
        selectedPosition = intent.getIntExtra("position", 1);//default

        accessibility = Preference.getBoolean("theme", this);

        //Setting footer and empty card texts for the selected section
        if (selectedPosition == 1) {
            // Only the timetable branch uses the calendar icon and the schedule footer; every
            // other position gets the classes id, texts and icon.
            standardCategoryId = getString(R.string.timetable_standard_id);
            footerTV.setText(getString(R.string.schedule));
            emptyCardTitleTV.setText(getString(R.string.timeTable_empty_card));
            footerIV.setImageResource(R.drawable.icon_profile_calender);
        }
        else {
            standardCategoryId = getString(R.string.classes_standard_id);
            emptyCardTitleTV.setText(getString(R.string.classes_empty_card));
            footerTV.setText(getString(R.string.classes));
            footerIV.setImageResource(R.drawable.icon_games);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_classes_add_card_iv:
                int position = viewPager.getCurrentItem();
                FoloLog.e(TAG, "onClick add card page position is : " + position);
                // Uses the same formula as onPageSelected, so the new card's date matches the
                // header: page 299 gives diffDays 2, which goes to DateHelper along with today's
                // date.
                int diffDays = 301 - position;
                Date dateToPass = DateHelper.getDateWithDiffOfDays(diffDays, new Date());
                FoloLog.e(TAG, "onClick add card current date is : " + DateHelper.getCurrentDateString(dateToPass));

                if (categoryResultData != null) {
                    String bgColor = categoryResultData.getBackgroundColor();
                    // This local variable hides the field of the same name; only the local value
                    // goes into the intent.
                    String categoryCode = categoryResultData.getCategoryCode();
                    String categoryId = categoryResultData.getCategoryId();
                    // The editor opens only when the category has a colour, a code and an id;
                    // otherwise the tap only writes a log line.
                    if (!bgColor.isEmpty() && !categoryCode.isEmpty() && !categoryId.isEmpty()) {
                        Intent intent = new Intent(this, EditTimeTableCardsActivity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryCode", categoryCode);
                        intent.putExtra("color", bgColor);
                        intent.putExtra("date", DateHelper.getCurrentDateString(dateToPass));
                        intent.putExtra("came_from", "profile");
                        // Request code 111 is matched in onActivityResult to refresh the current
                        // page after an edit.
                        startActivityForResult(intent, 111);
                    } else
                        FoloLog.e(TAG, "mBgColor or categoryCode or categoryId is empty");
                } else FoloLog.e(TAG, "categoryResultData is null");

                break;

            case R.id.profile_classes_back_iv:
                invokeBackButtonFunctionality();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FoloLog.e(TAG, "onActivityResult alarmRequestCode is : " + requestCode);
        FoloLog.e(TAG, "onActivityResult resultCode is : " + resultCode);
        // Both accepted request and result pairs end the same way: the fragment registered for the
        // current page reloads its cards. The cast assumes that every page is a
        // ProfileClassesFragment.
        if (requestCode == 111 && resultCode == FoloConstant.TIME_TABLE_RESULT_CODE) {
            ((ProfileClassesFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).updateLayout();//updating cards
        } else if (requestCode == 55500 && resultCode == RESULT_OK) {
            ((ProfileClassesFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).updateLayout();//updating cards
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the back-stack icon share one exit path, so both return the same result.
        invokeBackButtonFunctionality();
    }

    private void invokeBackButtonFunctionality(){
        Intent intent = getIntent();
        // Sends back the intent this activity was started with, so the caller receives RESULT_OK
        // along with its own extras, such as "position".
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view under the class's simple name each time the activity comes to the
        // front.
        FoloApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            FoloLog.e(TAG, "onClick add card page position is : " + position);

            // Recomputes the date offset from the new page, for example page 302 gives -1, and
            // shows that date's day in the header.
            int diffDays = 301 - position;
            Date dateToPass = DateHelper.getDateWithDiffOfDays(diffDays, new Date());

            mTextTitle.setText(DateHelper.getDayFromDate(dateToPass));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
