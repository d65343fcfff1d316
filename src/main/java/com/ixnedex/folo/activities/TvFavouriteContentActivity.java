/*
 * Shows a vertical list of TV series loaded from the local database and sends the user's favourite
 * choices to the server. onCreate inflates the layout and calls initViews, which binds the views,
 * fills the list, applies the normal or accessibility styling from the "theme" preference, and may
 * schedule a one-time welcome dialog. Tapping the confirm button rebuilds two request lists from
 * the database and passes them to SetUserSettingsApi. Tapping the footer or pressing back only
 * closes the screen. onStop dismisses any progress dialog that the API object left open.
 */
package com.ixnedex.folo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.TvFavouriteContentAdapter;
import com.ixnedex.folo.apiClasses.SetUserSettingsApi;
import com.ixnedex.folo.apiRequestData.NotificationRequest;
import com.ixnedex.folo.application.FoloApplication;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FbKanubaBoldTextView;
import com.ixnedex.folo.utils.FbKanubaRegularTextView;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TvCard;
import com.ixnedex.folo.utils.TvSeriesData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TvFavouriteContentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TvFavouriteContentActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView;
    private RelativeLayout rlFavouriteContentFooter;
    private ImageView mFavouriteContentFooter;
    private ImageView ivFavouriteContent;
    private ImageView btnTvFavouriteConfirm;
    /**
     * Holds the "favouriteTvContentFirstTime" preference value. A value below 1 means the welcome
     * dialog has not been shown yet.
     */
    private int countUserComingFirstTime;
    private DbHelper dbHelper;
    private TvFavouriteContentAdapter tvFavouriteContentAdapter;
    private ArrayList<HashMap<String, String>> mFavouriteContentList;
    /**
     * Created only when the confirm flow gets a non-null category list, so it stays null until
     * then; onStop checks for that.
     */
    private SetUserSettingsApi setUserSettingsApi;
    /**
     * These two lists are reused across confirm taps and cleared at the start of each tap, so
     * repeated taps do not send duplicate entries.
     */
    private ArrayList<NotificationRequest> mList;
    private ArrayList<TvCard> mTvCardList;
    private Preference preference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_favourite_content);

        //for setting a white status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
        // Must run after setContentView, because every findViewById call in initViews needs the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.favourite_content_recycler_view);
        mFavouriteContentFooter = findViewById(R.id.favourite_content_footer);
        ivFavouriteContent = findViewById(R.id.iv_user);
        rlFavouriteContentFooter = findViewById(R.id.rl_favourite_content_footer);
        btnTvFavouriteConfirm = findViewById(R.id.btn_tv_favourite_confirm);

        preference = new Preference(this);
        mList = new ArrayList<>();
        mTvCardList = new ArrayList<>();
        dbHelper = new DbHelper(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        ArrayList<TvSeriesData> mTvSeriesList = dbHelper.getTvSeriesData();

        // When the database returns null, no adapter is attached and the list shows nothing. An
        // empty list still gets an adapter.
        if (mTvSeriesList != null) {
            FoloLog.e(TAG, "tvFavouriteDebug, mTvSeriesList size : " + mTvSeriesList.size());

            tvFavouriteContentAdapter = new TvFavouriteContentAdapter(this, mTvSeriesList);
            mRecyclerView.setAdapter(tvFavouriteContentAdapter);
        }
        mFavouriteContentFooter.setOnClickListener(this);

        // A true "theme" flag selects accessibility styling: a white icon tint, the accessibility
        // card background and confirmation image. False selects a black tint and the default
        // footer art. The same flag also picks the dialog logo and the theme value sent to the
        // server.
        if (Preference.getBoolean("theme", this)) {
            FoloLog.d(TAG, "tvFavouriteAccessibilityDebug, true");
            ivFavouriteContent.setColorFilter(ContextCompat.getColor(this, R.color.color_white));
            rlFavouriteContentFooter.setBackground(ContextCompat.getDrawable(this, R.drawable.accessibility_cards_shape));
            btnTvFavouriteConfirm.setImageDrawable(getResources().getDrawable(R.drawable.iv_confirmation_accessibility));
        } else {
            FoloLog.d(TAG, "tvFavouriteAccessibilityDebug, false");
            ivFavouriteContent.setColorFilter(ContextCompat.getColor(this, R.color.color_black));
            rlFavouriteContentFooter.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_tv_favourite_footer));
            btnTvFavouriteConfirm.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_button));
        }

        invokeDialogFunctionality();
        btnTvFavouriteConfirm.setOnClickListener(this);
    }

    private void invokeDialogFunctionality() {
        countUserComingFirstTime = Preference.getInt("favouriteTvContentFirstTime", this);
        // Any stored value below 1 schedules the dialog. The Handler is created on the main thread
        // during onCreate, so the dialog opens 400 ms later on that thread, after onCreate has
        // returned.
        if (countUserComingFirstTime < 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWelcomeDialog();
                }
            }, 400);
        }
    }

    @Override
    public void onClick(View view) {
        // The footer closes the screen without sending anything. The confirm button sends the
        // settings but does not finish the activity itself.
        switch (view.getId()) {
            case R.id.favourite_content_footer:
                finish();
                break;
            case R.id.btn_tv_favourite_confirm:
                invokeBackPressFunctionality();
                break;
        }
    }

    private void showWelcomeDialog() {
        // The flag is saved before the dialog is built, so the dialog is not offered again even if
        // the user dismisses it at once.
        preference.saveInt("favouriteTvContentFirstTime", 1);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_tv_favourite_content);
        FbKanubaRegularTextView tvText = dialog.findViewById(R.id.tv_favourite_text);
        FbKanubaBoldTextView tvTitle = dialog.findViewById(R.id.tv_favourite_title);
        ImageView ivLogo = dialog.findViewById(R.id.iv_favourite_logo);
        RelativeLayout parentLayout = dialog.findViewById(R.id.tv_favourite_parent_layout);
        String gender = Preference.getString("gender", this);
        FoloLog.d(TAG, "favTextDebug, showWelcomeDialog, gender : " + gender);

        String titleString = "עוקבים אחרי מה שאוהבים";
        tvTitle.setText(titleString);

        // Gender matches either the localized string resource or the codes "0" and "1", ignoring
        // case. Any other value falls to the last branch, and the text view keeps whatever text
        // the layout gives it.
        if (gender.equalsIgnoreCase(getString(R.string.male)) || gender.equalsIgnoreCase("0")) {
            FoloLog.d(TAG, "favTextDebug, showWelcomeDialog, inside gender 0");
            String maleText = "סמן את התוכניות שאתה לא יכול בלעדיהן וקבל תזכורות, חידונים ועדכונים שוטפים ישירות ליומן!";
            tvText.setText(maleText);
        } else if (gender.equalsIgnoreCase(getString(R.string.female)) || gender.equalsIgnoreCase("1")) {
            FoloLog.d(TAG, "favTextDebug, showWelcomeDialog, inside gender 1 ");
            String femaleText = "סמני את התוכניות שאת לא יכולה בלעדיהן וקבלי תזכורות, חידונים ועדכונים שוטפים ישירות ליומן!";
            tvText.setText(femaleText);
        } else {
            FoloLog.e(TAG, "favTextDebug, showWelcomeDialog, NO gender ");
        }

        // The dialog fills the screen over a tinted background and uses the DialogAnimation style
        // for its window transitions.
        dialog.getWindow().setBackgroundDrawableResource(R.color.card_white_tint);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        tvTitle.setTextColor(getResources().getColor(R.color.text_color));
        tvText.setTextColor(getResources().getColor(R.color.text_color));

        // In accessibility mode the existing logo is multiplied with black. Otherwise a separate
        // drawable replaces it.
        if (Preference.getBoolean("theme", this)) {
            ivLogo.setColorFilter(ContextCompat.getColor(this, R.color.color_black), PorterDuff.Mode.MULTIPLY);
        } else {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_logo_fav_content));
        }

        Animation animate = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        // setAnimation only attaches the animation to the view. It plays when the view is first
        // drawn after dialog.show().
        parentLayout.setAnimation(animate);

        Button dialogBtn = dialog.findViewById(R.id.btn_tv_welcome_dialog);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Finishing here sets no result, so the caller receives the Activity default of
        // RESULT_CANCELED.
        finish();
    }

    private void invokeBackPressFunctionality() {
        // Both lists are created in initViews and emptied here, so each confirm tap starts from
        // scratch.
        if (mTvCardList != null) {
            mTvCardList.clear();
        }
        if (mList != null) {
            mList.clear();
        }
        TvCard tvCard;
        // Each favourite id is paired with its stored status in its own TvCard. For example, the
        // ids "12" and "40" produce two cards, each with the status returned for it.
        List<String> mFavouriteContentCardId = dbHelper.getFavouriteContentID();
        if (mFavouriteContentCardId != null) {
            for (int i = 0; i < mFavouriteContentCardId.size(); i++) {
                String cardId = mFavouriteContentCardId.get(i);
                FoloLog.d(TAG, "abcd, mFavouriteContentCardId.get(" + i + ") cardId : " + cardId);
                String cardStatus = dbHelper.getFavouriteContentStatus(cardId);
                FoloLog.d(TAG, "abcd, mFavouriteContentCardId.get(" + i + ") cardStatus : " + cardStatus);
                tvCard = new TvCard();
                tvCard.seriesId = cardId;
                tvCard.status = cardStatus;
                mTvCardList.add(tvCard);
            }
        }
        // Each category becomes one NotificationRequest carrying its notification status and
        // snooze alarm time, read from the database.
        List<String> listUserSettingCategoryId = dbHelper.getUserSettingsCategoryIdList();
        // The API call sits inside this check. If the category list is null, nothing is sent,
        // including the TV cards collected above.
        if (listUserSettingCategoryId != null) {
            for (int i = 0; i < listUserSettingCategoryId.size(); i++) {
                String categoryId = listUserSettingCategoryId.get(i);
                String notificationStatus = dbHelper.getCategoryNotificationStatus(categoryId);
                String expiryDate = dbHelper.getCategorySnoozeAlarmTime(categoryId);
                NotificationRequest notificationRequest = new NotificationRequest();
                notificationRequest.categoryId = categoryId;
                notificationRequest.status = notificationStatus;
                notificationRequest.expiryDate = expiryDate;
                mList.add(notificationRequest);
            }
            setUserSettingsApi = new SetUserSettingsApi(this);
            // The theme flag goes to the server as "1" or "0", together with the name of the
            // calling screen.
            if (Preference.getBoolean("theme", this)) {
                setUserSettingsApi.setUserSettings(mList, mTvCardList, "1", "TvFavouriteContentActivity");
            } else {
                setUserSettingsApi.setUserSettings(mList, mTvCardList, "0", "TvFavouriteContentActivity");
            }
        }
    }

    public void finishActivityWithData() {
        // The launching intent is reused as the result data, and the list is put under the key
        // "arraylist" before finishing with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("arraylist", mFavouriteContentList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog when the activity leaves the screen. The field is null when
        // the confirm flow never reached the API.
        if (setUserSettingsApi != null) {
            setUserSettingsApi.dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view under TAG, the canonical class name, each time the screen comes to
        // the foreground.
        FoloApplication.getInstance().trackScreenView(TAG);
    }
}
