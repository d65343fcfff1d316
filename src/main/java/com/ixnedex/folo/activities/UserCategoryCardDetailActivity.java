/*
 * Shows one category card built from the launching intent's extras plus the picture stored for its
 * categoryId. onCreate reads the extras into fields, then initViews finds the views and sets the
 * colours, then showCategory fills in the text and picture. The fields are the screen's only
 * state: the edit button passes them all to UpdateCategoryCardActivity, and onActivityResult
 * replaces title, text and picture before showCategory redraws. Close and back both leave through
 * finishActivityWithData, so the dashboard always gets the same result code.
 */
package com.ixnedex.folo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.DeleteCategoryApi;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

/**
 * Shows one of the user's own categories as a card, opened from the dashboard. The card can be
 * edited (UpdateCategoryCardActivity) or deleted (DeleteCategoryApi). Every way out returns
 * USER_CATEGORY_RESULT_CODE, which makes the dashboard reload its categories.
 */
public class UserCategoryCardDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the screen name reported in onResume.
     */
    private final String TAG = UserCategoryCardDetailActivity.class.getSimpleName();

    // DashboardActivity opens this screen with request code 909 and tests the result code 909.
    private static final int USER_CATEGORY_RESULT_CODE = 909;
    /**
     * Request code for the edit screen; onActivityResult acts only on results carrying this code.
     */
    private static final int UPDATE_CATEGORY_REQUEST_CODE = 910;

    /**
     * Found once in initViews; showCategory writes into them, so initViews must run before the
     * first showCategory.
     */
    private TextView tvTitle;
    private TextView tvText;
    private ImageView ivBgImage;
    private View viewBgTint;

    /**
     * Copied from the intent extras; a missing extra leaves null. backgroundColor goes through
     * Color.parseColor in the default theme, so it must be a colour string such as "#FF8800"; a
     * null or unparseable value throws there.
     */
    private String cardTitle, cardText, backgroundColor, categoryCode, categoryId, selectedDateStr;
    /**
     * showCategory treats both null and "" as no picture, so either value hides the picture and
     * its tint.
     */
    private String bgImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and it takes effect only when the window
        // draws the system bar backgrounds, hence the flag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        // The theme is applied before setContentView so the layout is inflated with it.
        if (Preference.getBoolean("theme", this)) {
            setTheme(R.style.AccessibilityTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_user_category_card_detail);

        // Each field stays null when its extra is absent; only backgroundColor fails at once, in
        // initViews.
        Intent intent = getIntent();
        cardTitle = intent.getStringExtra("cardTitle");
        cardText = intent.getStringExtra("cardText");
        backgroundColor = intent.getStringExtra("backgroundColor");
        categoryCode = intent.getStringExtra("categoryCode");
        categoryId = intent.getStringExtra("categoryId");
        selectedDateStr = intent.getStringExtra("selectedDateStr");
        // The dashboard does not send the background picture, so it is read from the category table.
        bgImage = new DbHelper(this).getUserSelectedImage(categoryId);
        FoloLog.d(TAG, "userCategoryDebug, categoryId : " + categoryId + ", bgImage : " + bgImage);

        // Order matters: showCategory uses the views that initViews looks up.
        initViews();
        showCategory();
    }

    private void initViews() {
        // The card colour is set only here, so a finished edit, which does not return a colour,
        // never recolours it.
        CardView cvCard = findViewById(R.id.user_category_detail_card);
        tvTitle = findViewById(R.id.user_category_detail_title);
        tvText = findViewById(R.id.user_category_detail_text);
        ivBgImage = findViewById(R.id.user_category_detail_bg_image);
        viewBgTint = findViewById(R.id.user_category_detail_bg_tint);
        // All three buttons share this activity's onClick, which picks the action by view id.
        findViewById(R.id.user_category_detail_edit).setOnClickListener(this);
        findViewById(R.id.user_category_detail_delete).setOnClickListener(this);
        findViewById(R.id.user_category_detail_close).setOnClickListener(this);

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
        tvTitle.setTextColor(textColor);
        tvText.setTextColor(textColor);
    }

    private void showCategory() {
        tvTitle.setText(cardTitle);
        tvText.setText(cardText);
        // The null check is needed because onActivityResult can store null when the edit screen
        // returns no bgImage extra.
        if (bgImage != null && !bgImage.isEmpty()) {
            // Glide loads the picture off the main thread, and its request is tied to this
            // activity's lifecycle.
            Glide.with(this)
                    .load(bgImage)
                    .into(ivBgImage);
            // The tint keeps the text readable over the picture.
            if (Preference.getBoolean("theme", this)) {
                viewBgTint.setBackgroundColor(ContextCompat.getColor(this, R.color.splash_tint));
            } else {
                viewBgTint.setBackgroundColor(ContextCompat.getColor(this, R.color.card_white_tint));
            }
            viewBgTint.setVisibility(View.VISIBLE);
        } else {
            // showCategory also runs after an edit, so a picture that has been removed must clear
            // the old image and hide the tint.
            ivBgImage.setImageDrawable(null);
            viewBgTint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_category_detail_edit:
                // The edit screen reads these same keys; it parses backgroundColor for its own
                // card colour and starts its form from bgImage.
                Intent intent = new Intent(this, UpdateCategoryCardActivity.class);
                intent.putExtra("cardTitle", cardTitle);
                intent.putExtra("cardText", cardText);
                intent.putExtra("backgroundColor", backgroundColor);
                intent.putExtra("categoryCode", categoryCode);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("selectedDateStr", selectedDateStr);
                intent.putExtra("bgImage", bgImage);
                // The result comes back to onActivityResult with request code 910.
                startActivityForResult(intent, UPDATE_CATEGORY_REQUEST_CODE);
                break;

            case R.id.user_category_detail_delete:
                // This screen is not closed here; it stays open while the request runs.
                new DeleteCategoryApi(this).doDeleteCategory(categoryId);
                break;

            case R.id.user_category_detail_close:
                finishActivityWithData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UpdateCategoryCardActivity returns the saved title, text and background picture.
        if (requestCode == UPDATE_CATEGORY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Only title, text and picture come back; backgroundColor, categoryCode and
            // selectedDateStr keep the values first received.
            cardTitle = data.getStringExtra("cardTitle");
            cardText = data.getStringExtra("cardText");
            bgImage = data.getStringExtra("bgImage");
            FoloLog.d(TAG, "userCategoryDebug, updated title : " + cardTitle + ", bgImage : " + bgImage);
            showCategory();
        }
    }

    /**
     * Closes the screen with the result the dashboard refreshes on. DeleteCategoryApi calls it
     * after the category is deleted.
     */
    public void finishActivityWithData() {
        // No data intent is set; the caller needs only the result code.
        setResult(USER_CATEGORY_RESULT_CODE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without this override, back would finish with RESULT_CANCELED and the dashboard would
        // not reload.
        finishActivityWithData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
