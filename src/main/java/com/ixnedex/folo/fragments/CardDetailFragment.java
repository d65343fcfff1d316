package com.ixnedex.folo.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CardDetailsViewPagerActivity;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.activities.WebActivity;
import com.ixnedex.folo.apiClasses.DeleteCardApi;
import com.ixnedex.folo.apiClasses.UpdateCardApi;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.CircleGlide;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per pager page. It implements View.OnClickListener so the time, text, title and
 * bell views of the plain details layout share onClick, while the notes, birthday and advert
 * layouts wire their own anonymous listeners.
 */
public class CardDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Host passed in by newInstance or updateData. Edit navigation only acts when this is a
     * DashboardActivity or CardDetailsViewPagerActivity, and does nothing for any other host type.
     */
    Context context;
    LinearLayout bottomView;
    RelativeLayout rlCardDetailsParent;
    TextView tvCardTitle, tvCardText;
    ImageView textColorIV, notificationsIV;
    /**
     * Card color as a string for Color.parseColor, so it must be a form that method accepts, such
     * as "#RRGGBB". It is also forwarded unchanged to the edit screens and to UpdateCardApi.
     */
    String color;
    /**
     * Compared case-insensitively with category string resources to choose both the layout and the
     * click behavior. A null value makes onCreateView show a toast and return no view.
     */
    String categoryCode;
    CardView parentView;
    GetCardsResultData getCardsResultData;
    /**
     * Asset file name of the timetable icon. Only the timetable branch fills it, so it is still
     * empty when goToEditTimeTable forwards it for a classes card.
     */
    String cardIcon = "";
    private ImageView ivNoteCardDelete, ivCardDetailsCategory, ivCardDelete, ivCardShare, ivCardEmoji,
            ivCardCamera, ivCardBrush, ivBgImage, ivGif, ivFragmentDeleteCard,
            ivEditBirthdayDeleteCard;
    private CheckBox checkBox;
    /**
     * tvClassesTime exists only in the layout inflated for classes and timetable cards. It stays
     * null for every other category.
     */
    private TextView tvClassesTime, tvCardDetailsTime;
    private PermissionUtill permissionUtill;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult, which ignores any other code.
     */
    private static final int MULTIPLE_PERMISSIONS_STORAGE = 331;
    private List<String> storagePermissionList;
    private static String TAG = CardDetailFragment.class.getSimpleName();
    /**
     * A single fade-out animation shared by the text, background image and checkbox during the
     * completion sequence.
     */
    private Animation animationFadeOut;
    /**
     * Created in onCreateView, and created again in updateCardData if that method runs before any
     * view was built.
     */
    private DbHelper dbHelper;
    private View viewBgImage;
    /**
     * Screen height in raw pixels, compared with 1150 and 1350 to pick title padding, plus dp
     * sizes converted to pixels by FoloConstant.dp2px. The dp values stay 0 if neither a context
     * nor an activity is available.
     */
    private int mScreenHeight, dp13, dp15, dp16, dp18;
    /**
     * Date the pager is showing. getDateCounter parses it with DateHelper as the day countdowns
     * are measured from, and it is forwarded to every edit screen.
     */
    private String selectedDateStr;
    private boolean isProfile;
    /**
     * Page index. It is multiplied by 7 as the third argument of FoloConstant.getColorOfDegradate
     * for the background shade, and it is forwarded to the edit screens.
     */
    private int pagerPosition;

    /**
     * Stores every argument straight into fields instead of an arguments Bundle. onCreateView
     * relies on all of them, so callers set them here, or later through updateData, before the
     * view is built.
     */
    public static Fragment newInstance(Context context, String color, GetCardsResultData getCardsResultData,
                                       String categoryCode, String selectedDateStr, boolean isProfile, int pagerPosition) {
        CardDetailFragment fragment = new CardDetailFragment();
        fragment.context = context;
        fragment.getCardsResultData = getCardsResultData;
        fragment.color = color;
        fragment.categoryCode = categoryCode;
        fragment.selectedDateStr = selectedDateStr;
        fragment.isProfile = isProfile;
        fragment.pagerPosition = pagerPosition;
        return fragment;
    }


    /**
     * Applies the theme, then branches on categoryCode. Timetable, classes, countdown and
     * don't-forget share one branch with per-category setup; notes, birthday, advert and any other
     * code each get their own layout. It returns null only when categoryCode is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mirrors the "theme" preference. When true, the branches below use white foregrounds and
        // a shade built from black instead of the card color.
        boolean isAccessibilityEnabled = false;
        if (null != getActivity()) {
            if (Preference.getBoolean("theme", getActivity()))
                getActivity().setTheme(R.style.AccessibilityTheme);
            else
                getActivity().setTheme(R.style.AppTheme);

            isAccessibilityEnabled = Preference.getBoolean("theme", getActivity());


        } else if (null != context) {
            // Without an attached activity the preference is still read into the flag, but the
            // stored context gets AppTheme whatever the preference says.
            context.setTheme(R.style.AppTheme);

            isAccessibilityEnabled = Preference.getBoolean("theme", context);
        }


        FoloLog.d(TAG, "cardDetailsFragment, advViewDebug, categoryCode : " + categoryCode);
        View mView = null;

        // The height comes from system resources, so it is the whole display's height in raw
        // pixels.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;

        dbHelper = new DbHelper(context);


        // The conversion prefers the stored context and falls back to the activity; each value is
        // the pixel size of that many dp.
        if (null != context) {
            dp13 = FoloConstant.dp2px(context, 13);
            dp15 = FoloConstant.dp2px(context, 15);
            dp16 = FoloConstant.dp2px(context, 16);
            dp18 = FoloConstant.dp2px(context, 18);
        } else if (null != getActivity()) {
            dp13 = FoloConstant.dp2px(getActivity(), 13);
            dp15 = FoloConstant.dp2px(getActivity(), 15);
            dp16 = FoloConstant.dp2px(getActivity(), 16);
            dp18 = FoloConstant.dp2px(getActivity(), 18);
        }

        // A null code cannot pick a layout: a toast is shown, mView stays null, and null is
        // returned as the view.
        if (null == categoryCode) {
            Toast.makeText(context, R.string.unable_to_load_data, Toast.LENGTH_SHORT).show();
            FoloLog.d(TAG, "CardDetailsFragmentCrashDebug, cetagoryCode is null.........");

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))
                || categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))
                || categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))
                || categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {

            // Classes and timetable use the layout that has a start-time view. Countdown and
            // don't-forget use the plain details layout, where tvClassesTime stays null, so it
            // must only be touched for the first two.
            if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))
                    || categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {
                mView = inflater.inflate(R.layout.fragment_classes_card_details, container, false);

                tvClassesTime = mView.findViewById(R.id.fragment_class_start_time);
            } else {
                mView = inflater.inflate(R.layout.fragment_card_details, container, false);
            }

            rlCardDetailsParent = mView.findViewById(R.id.rlCardDetailsParent);
            rlCardDetailsParent.setBackground(getActivity().getDrawable(R.drawable.bg_card_shadow_new));

            parentView = mView.findViewById(R.id.fragment_card_details_parent);

            // parseColor throws IllegalArgumentException for a string it cannot read. The catch
            // stops a bad color from ending the view build, and the card then keeps its layout
            // background. The shade step is pagerPosition times 7, so page 3 passes 21.
            try {
                FoloLog.e(TAG, "notificationCrashDebug, color : " + color);
                if (Preference.getBoolean("theme", getActivity())) {
                    int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), pagerPosition * 7);
                    parentView.setCardBackgroundColor(degradedBgColor);
                } else {
                    int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor(color), Color.parseColor("#ffffff"), pagerPosition * 7);
                    parentView.setCardBackgroundColor(degradedBgColor);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            tvCardTitle = mView.findViewById(R.id.fragment_card_details_title_tv);
            textColorIV = mView.findViewById(R.id.fragment_card_details_iv_text);

            bottomView = mView.findViewById(R.id.fragment_card_details_bottom_ll);
            tvCardText = mView.findViewById(R.id.fragment_card_details_text_tv);
            ivCardDetailsCategory = mView.findViewById(R.id.fragment_card_details_iv_category);
            tvCardDetailsTime = mView.findViewById(R.id.fragment_card_details_time_tv);
            notificationsIV = mView.findViewById(R.id.fragment_card_details_iv_notifications);
            ivCardDelete = mView.findViewById(R.id.fragment_card_details_iv_delete);
            ivCardShare = mView.findViewById(R.id.fragment_card_details_share);
            ivCardEmoji = mView.findViewById(R.id.fragment_card_details_iv_emoji);
            ivCardCamera = mView.findViewById(R.id.fragment_card_details_iv_camera);
            ivCardBrush = mView.findViewById(R.id.fragment_card_details_iv_brush);
            ivBgImage = mView.findViewById(R.id.bgImage);

            checkBox = mView.findViewById(R.id.cb_fragment_card_details);
            // Loaded once here and reused by every view that fades out after a completion.
            animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            viewBgImage = mView.findViewById(R.id.view_bg_image);
            ivGif = mView.findViewById(R.id.ivGif);

            View viewLine = mView.findViewById(R.id.fragment_card_details_view_line);

            // In the accessibility theme, the separator, checkbox, bell, time, text and share icon
            // are all set to white; otherwise they use text_color.
            if (isAccessibilityEnabled) {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                checkBox.setButtonDrawable(R.drawable.custom_checkbox_asseccibility);
                checkBox.setButtonTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_white));


                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white), android.graphics.PorterDuff.Mode.MULTIPLY);
                notificationsIV.setColorFilter(colorFilter);

                tvCardDetailsTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                tvCardDetailsTime.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                tvCardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                tvCardText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));

                ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white));
            } else {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                checkBox.setButtonTintList(ContextCompat.getColorStateList(getActivity(), R.color.text_color));
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                notificationsIV.setColorFilter(colorFilter);

                tvCardDetailsTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                tvCardDetailsTime.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                tvCardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                tvCardText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color));

            }

            // These are defaults for all four categories. The don't-forget branch below turns the
            // bell back on and gives it a listener.
            bottomView.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.INVISIBLE);
            notificationsIV.setVisibility(View.GONE);

            permissionUtill = new PermissionUtill();

            // The text-color icon is tinted with text_color in both themes.
            textColorIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color), android.graphics.PorterDuff.Mode.MULTIPLY);

            tvCardTitle.setTextSize(24);

            tvCardTitle.setText(getCardsResultData.getCardTitle());

            // Skipping both the memory and the disk cache makes each build of the view fetch the
            // image again instead of showing an earlier copy. The white tint behind the image is
            // set only when an image is present.
            if (null != (getCardsResultData.getBgImage()) && !getCardsResultData.getBgImage().isEmpty()) {
                FoloLog.d(TAG, "bgImageDebug, display, getCardsResultData.getBgImage() : " + getCardsResultData.getBgImage());
                Glide.with(this).load(getCardsResultData.getBgImage()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivBgImage);
                viewBgImage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_white_tint));

            }

            // Timetable and classes show the completion checkbox only when the card has text to
            // complete. In the accessibility theme its drawable is picked from the checked state
            // at this moment, replacing the custom checkbox drawable set above.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code)) || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {

                String cardText = getCardsResultData.getText();
                if (null != cardText && !cardText.isEmpty()) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (isAccessibilityEnabled) {
                        if (checkBox.isChecked())
                            checkBox.setButtonDrawable(R.drawable.selected_cb);
                        else
                            checkBox.setButtonDrawable(R.drawable.unselected_cb);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                notificationsIV.setVisibility(View.GONE);


                // Title padding by display height: above 1350 px the top is dp16; from 1151 to
                // 1350 px it is 37 raw pixels; otherwise it is dp18. The bottom is always dp15.
                // For example, a 1280 px display falls in the middle band.
                if (mScreenHeight > 1350)
                    tvCardTitle.setPadding(0, dp16, 0, dp15);
                else if (mScreenHeight > 1150) {
                    tvCardTitle.setPadding(0, 37, 0, dp15);
                    tvCardTitle.setTextSize(24);
                } else
                    tvCardTitle.setPadding(0, dp18, 0, dp15);
            } else {
                // Countdown and don't-forget hide the separator entirely. Their padding bands are
                // dp15, then 25 raw pixels, then dp13, with top and bottom equal in each band.
                viewLine.setVisibility(View.GONE);
                if (mScreenHeight > 1350)
                    tvCardTitle.setPadding(0, dp15, 0, dp15);
                else if (mScreenHeight > 1150)
                    tvCardTitle.setPadding(0, 25, 0, 25);
                else
                    tvCardTitle.setPadding(0, dp13, 0, dp13);
            }

            // Timetable shows the category icon from assets and the trimmed start time.
            // getStartTime must not return null here, because trim is called on it; the classes
            // branch has the same need.
            if (categoryCode.equalsIgnoreCase(getString(R.string.timetable_category_code))) {

                ivCardDetailsCategory.setVisibility(View.VISIBLE);

                cardIcon = getCardsResultData.getCardIcon();

                tvClassesTime.setText(getCardsResultData.getStartTime().trim());

                // A null or empty text shows a category-specific hint in place of the text, here
                // and in the classes branch.
                if (null == getCardsResultData.getText() || getCardsResultData.getText().isEmpty()) {
                    tvCardText.setText("");
                    tvCardText.setHint(getString(R.string.timeTable_text_hint));
                } else {
                    tvCardText.setText(getCardsResultData.getText());
                }

                // An icon name of "0" counts as no icon, as do null and empty. The layout's own
                // image then stays. Any failure to open or decode the asset is printed, and the
                // image is left unchanged.
                if (null != cardIcon && !cardIcon.isEmpty() && !cardIcon.equalsIgnoreCase("0")) {
                    // get input stream, closed after the drawable is made
                    try (InputStream ims = getActivity().getAssets().open("assets_icon/" + cardIcon)) {
                        // load image as Drawable
                        Drawable d = Drawable.createFromStream(ims, null);
                        // set image to ImageView
                        ivCardDetailsCategory.setImageDrawable(d);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The icon tint reads the theme preference directly rather than the
                // isAccessibilityEnabled copy; both come from the same key.
                if (Preference.getBoolean("theme", getActivity()))
                    ivCardDetailsCategory.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white));
                else
                    ivCardDetailsCategory.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color));

            } else if (categoryCode.equalsIgnoreCase(getString(R.string.classes_category_code))) {
                ivCardDetailsCategory.setVisibility(View.GONE);
                tvClassesTime.setText(getCardsResultData.getStartTime().trim());
                if (null == getCardsResultData.getText() || getCardsResultData.getText().isEmpty()) {
                    tvCardText.setText("");
                    tvCardText.setHint(getString(R.string.classes_text_hint));
                } else {
                    tvCardText.setText(getCardsResultData.getText());
                }
            } else if (categoryCode.equalsIgnoreCase(getString(R.string.countdown_category_code))) {

                // Countdown shows no checkbox, bell or icon. The title is prefixed with
                // getDateCounter's label and a space, so an empty label from a failed parse leaves
                // a leading space before the title.
                checkBox.setVisibility(View.GONE);
                notificationsIV.setVisibility(View.GONE);

                ivCardDetailsCategory.setVisibility(View.GONE);
                tvCardText.setVisibility(View.VISIBLE);
                String title = getCardsResultData.getCardTitle();
                FoloLog.d(TAG, "ctdTitleDebug, title : " + title);
                String daysCounter = getDateCounter(getCardsResultData.getExpiryDate());
                FoloLog.d(TAG, "ctdTitleDebug, daysCounter : " + daysCounter);
                String titleWithDateCounter = daysCounter + " " + title;
                FoloLog.d(TAG, "ctdTitleDebug, titleWithDateCounter : " + titleWithDateCounter);
                tvCardTitle.setText(titleWithDateCounter);


                String text = getCardsResultData.getText();
                tvCardText.setText(text);

                // The time line joins the expiry date, reformatted by DateHelper, and the schedule
                // time with " | ".
                String expiryDate = DateHelper.convertDateStringToCountdownDateFormat(getCardsResultData.getExpiryDate());
                tvCardDetailsTime.setText(expiryDate + " | " + getCardsResultData.getScheduleTime());

            } else if (categoryCode.equalsIgnoreCase(getString(R.string.dont_forget_category_code))) {

                // In a don't-forget card the bell is the only visible control. Its image reflects
                // the alarm status, and tapping it goes through onClick to
                // doDnfCardNotificationUpdate.
                ivCardDetailsCategory.setVisibility(View.GONE);
                notificationsIV.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);

                tvCardText.setVisibility(View.VISIBLE);

                tvCardText.setText(getCardsResultData.getText());
                // The title carries the schedule time after a space.
                tvCardTitle.setText(getCardsResultData.getCardTitle() + " " + getCardsResultData.getScheduleTime());

                String dnfCardTime;

                String scheduleDate = "";

                String mScheduleTime = "";

                // The time line is built from whichever of the date and time are present. Both
                // give "date | time", one gives just that part, and neither gives an empty string.
                // goToEditDNF later splits this same text apart, so the two formats must stay in
                // step.
                if ((null != getCardsResultData.getScheduleDate()) && !getCardsResultData.getScheduleDate().isEmpty()) {
                    scheduleDate = DateHelper.convertDateStringToCountdownDateFormat(getCardsResultData.getScheduleDate());
                }

                if ((null != getCardsResultData.getScheduleTime()) && !getCardsResultData.getScheduleTime().isEmpty()) {
                    mScheduleTime = getCardsResultData.getScheduleTime();
                }

                if (scheduleDate.isEmpty() && mScheduleTime.isEmpty()) {
                    dnfCardTime = "";
                } else if (scheduleDate.isEmpty()) {
                    dnfCardTime = mScheduleTime;
                } else if (mScheduleTime.isEmpty()) {
                    dnfCardTime = scheduleDate;
                } else {
                    dnfCardTime = scheduleDate + " | " + getCardsResultData.getScheduleTime();
                }

                tvCardDetailsTime.setText(dnfCardTime);

                String alarmStatus = getCardsResultData.getAlarm();

                FoloLog.d(TAG, "dnfAlarmStatusDebug, alarmStatus : " + alarmStatus);

                // Only a case-insensitive match with the active status string shows the active
                // icon. Any other value shows the empty bell, and a null status leaves the
                // layout's image in place.
                if (null != alarmStatus) {
                    if (alarmStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status))) {
                        notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_notification_active));
                    } else {
                        notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_bell_empty));
                    }
                }
                // This plain color filter replaces the MULTIPLY filter set on the bell earlier.
                if (Preference.getBoolean("theme", getActivity()))
                    notificationsIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white));
                else
                    notificationsIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color));
                notificationsIV.setOnClickListener(this);

            } else {
                ivCardDetailsCategory.setVisibility(View.GONE);
                tvCardText.setVisibility(View.GONE);
                tvCardDetailsTime.setText(getCardsResultData.getStartTime() + " - " + getCardsResultData.getEndTime());
            }

            // The text is read from the view after the category setup, so only a card that shows
            // non-empty text gets the completion listener. A hint does not count as text.
            String cardText = tvCardText.getText().toString();
            FoloLog.d(TAG, "cardTextDebug, cardText : " + cardText);

            // Acts only when the box is checked, never when it is unchecked. With a network
            // connection it sends the card to UpdateCardApi with empty text, an empty background
            // image and no progress dialog, then plays the completion sequence. Without one it
            // shows a toast, and the box stays checked.
            if (!cardText.isEmpty())
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        FoloLog.w(TAG, "cardTextDebug, isChecked : " + isChecked);
                        if (isChecked) {
                            NetworkCheck networkCheck = new NetworkCheck(context);
                            if (networkCheck.isConnectedToInternet()) {
                                callUpdateCardApi(context, getCardsResultData, color, getCardsResultData.getAlarm(), "", "", false);

                                viewBgImage.setVisibility(View.GONE);


                                // The target's second argument limits the animation to one loop,
                                // so it plays once per completion.
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(ivGif, 1);
                                Glide.with(context).load(R.drawable.completed_once).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewTarget);
                                ivGif.setVisibility(View.VISIBLE);

                                tvCardText.setPaintFlags(tvCardText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                tvCardText.startAnimation(animationFadeOut);
                                tvCardText.setVisibility(View.GONE);

                                // After 1200 ms the page resets. Unchecking fires this listener
                                // again with false, which does nothing. The image, checkbox and
                                // strike-through are then removed, and the text is cleared both on
                                // screen and in getCardsResultData, matching the empty text sent
                                // to the server.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        checkBox.setChecked(false);
                                        ivBgImage.startAnimation(animationFadeOut);
                                        checkBox.startAnimation(animationFadeOut);

                                        ivGif.setVisibility(View.GONE);
                                        ivBgImage.setVisibility(View.GONE);
                                        checkBox.setVisibility(View.GONE);
                                        tvCardText.setPaintFlags(tvCardText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                        tvCardText.setText("");
                                        getCardsResultData.setText("");
                                        tvCardText.setVisibility(View.VISIBLE);
                                    }
                                }, 1200);
                            } else {
                                FoloConstant.showToast(getActivity(), context.getString(R.string.connect_to_internet));
                            }


                        }
                    }
                });

            // Share in every branch goes through doShareCard, which checks storage permission
            // before capturing parentView.
            ivCardShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShareCard();
                }
            });

            // Delete passes the record's category code and creation time to DeleteCardApi and the
            // card id to performDeleteCard. Whatever follows the deletion is handled by that
            // class.
            ivCardDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteCardApi deleteCardApi = new DeleteCardApi(context, getCardsResultData.getCategoryCode(), getCardsResultData.getCreatedAt());
                    String cardId = getCardsResultData.getId();

                    deleteCardApi.performDeleteCard(cardId);
                }
            });

            // These views route to this fragment's onClick, which chooses the edit screen by
            // category.
            tvCardDetailsTime.setOnClickListener(this);
            tvCardText.setOnClickListener(this);
            tvCardTitle.setOnClickListener(this);

            // For timetable and classes cards, the start time opens the edit screen directly
            // through an Intent rather than through the host's methods.
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))
                    || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                tvClassesTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callEditTimeTableActivity();
                    }
                });
            }

        } else if (categoryCode.equalsIgnoreCase(getString(R.string.notes_category_code))) {
            // Notes uses edit-styled title and text views from the notes layout. Tapping either
            // one hands their current contents to the host's moveToEditNotesActivity.
            mView = inflater.inflate(R.layout.card_detail_pager_notes, container, false);

            parentView = mView.findViewById(R.id.card_pager_notes_main_layout);
            textColorIV = mView.findViewById(R.id.card_pager_notes_iv_text);
            bottomView = mView.findViewById(R.id.card_pager_notes_bottom_layout);
            tvCardTitle = mView.findViewById(R.id.edit_notes_title_et);
            tvCardText = mView.findViewById(R.id.edit_notes_et);
            ivNoteCardDelete = mView.findViewById(R.id.edit_notes_iv_delete);
            ivCardShare = mView.findViewById(R.id.edit_notes_iv_share);
            ivCardEmoji = mView.findViewById(R.id.edit_notes_iv_emoji);
            ivCardCamera = mView.findViewById(R.id.edit_notes_iv_camera);
            ivCardBrush = mView.findViewById(R.id.edit_notes_iv_brush);
            ivBgImage = mView.findViewById(R.id.bgImage);
            viewBgImage = mView.findViewById(R.id.view_bg_image);

            permissionUtill = new PermissionUtill();

            rlCardDetailsParent = mView.findViewById(R.id.rlCardDetailsParent);
            rlCardDetailsParent.setBackground(getActivity().getDrawable(R.drawable.bg_card_shadow_new));

            View viewLine = mView.findViewById(R.id.edit_notes_view_line);

            if (isAccessibilityEnabled) {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            } else {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_color));
            }

            // Unlike the shared branch, this load skips only the disk cache, not the memory cache.
            if (null != (getCardsResultData.getBgImage()) && !getCardsResultData.getBgImage().isEmpty()) {
                FoloLog.d(TAG, "bgImageDebug, display, getCardsResultData.getBgImage() : " + getCardsResultData.getBgImage());
                Glide.with(this).load(getCardsResultData.getBgImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivBgImage);
                viewBgImage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.card_white_tint));
            }

            // All three height bands set dp16 at the top and dp15 at the bottom.
            if (mScreenHeight > 1350)
                tvCardTitle.setPadding(0, dp16, 0, dp15);
            else if (mScreenHeight > 1150)
                tvCardTitle.setPadding(0, dp16, 0, dp15);
            else
                tvCardTitle.setPadding(0, dp16, 0, dp15);

            tvCardTitle.setTextSize(24);
            bottomView.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.INVISIBLE);

            // Same shade rule as the shared branch: a black base in the accessibility theme,
            // otherwise the card color, stepped by pagerPosition times 7.
            if (Preference.getBoolean("theme", getActivity())) {
                int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), pagerPosition * 7);
                parentView.setCardBackgroundColor(degradedBgColor);
                ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white));
            } else {
                int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor(color), Color.parseColor("#ffffff"), pagerPosition * 7);
                parentView.setCardBackgroundColor(degradedBgColor);
                ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color));
            }
            textColorIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color), android.graphics.PorterDuff.Mode.MULTIPLY);

            if (null != getCardsResultData) {
                tvCardTitle.setText(getCardsResultData.getCardTitle());
                tvCardText.setText(getCardsResultData.getText());
            }

            ivCardShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShareCard();
                }
            });

            // Title and text clicks do the same thing. Both read what the views show at that
            // moment, so text pushed in by updateData is what the edit screen receives.
            tvCardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = tvCardTitle.getText().toString();
                    String text = tvCardText.getText().toString();
                    String cardId = getCardsResultData.getId();
                    FoloLog.d(TAG, "editDebug, (Notes), title : " + title);
                    FoloLog.d(TAG, "editDebug, (Notes), text : " + text);
                    String bgImage = getCardsResultData.getBgImage();

                    if (context instanceof DashboardActivity)
                        ((DashboardActivity) context).moveToEditNotesActivity(title, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, bgImage, pagerPosition);
                    else if (context instanceof CardDetailsViewPagerActivity)
                        ((CardDetailsViewPagerActivity) context).moveToEditNotesActivity(title, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, bgImage, pagerPosition);
                }
            });

            tvCardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = tvCardTitle.getText().toString();
                    String text = tvCardText.getText().toString();
                    String cardId = getCardsResultData.getId();
                    FoloLog.d(TAG, "editDebug, (Notes), title : " + title);
                    FoloLog.d(TAG, "editDebug, (Notes), text : " + text);
                    String bgImage = getCardsResultData.getBgImage();

                    if (context instanceof DashboardActivity)
                        ((DashboardActivity) context).moveToEditNotesActivity(title, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, bgImage, pagerPosition);
                    else if (context instanceof CardDetailsViewPagerActivity)
                        ((CardDetailsViewPagerActivity) context).moveToEditNotesActivity(title, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, bgImage, pagerPosition);
                }
            });
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.birthday_category_code))) {
            // Birthday shows the profile picture through setImage, an optional background image
            // with its own progress bar, and a label with the computed age. Taps on the name, text
            // or date open the birthday editor.
            mView = inflater.inflate(R.layout.birthday_card_details, container, false);
            rlCardDetailsParent = mView.findViewById(R.id.rlCardDetailsParent);
            rlCardDetailsParent.setBackground(getActivity().getDrawable(R.drawable.bg_card_shadow_new));

            parentView = mView.findViewById(R.id.cv_birthday_view_main_layout);
            textColorIV = mView.findViewById(R.id.edit_birthday_view_iv_text);
            tvCardTitle = mView.findViewById(R.id.tv_birthday_view_name);
            tvCardText = mView.findViewById(R.id.tv_birthday_view_text);
            ivCardShare = mView.findViewById(R.id.edit_birthday_view_iv_share);
            ivCardEmoji = mView.findViewById(R.id.edit_birthday_view_iv_emoji);
            ivCardCamera = mView.findViewById(R.id.edit_birthday_view_iv_camera);
            ivCardBrush = mView.findViewById(R.id.edit_birthday_view_iv_brush);
            ivEditBirthdayDeleteCard = mView.findViewById(R.id.edit_birthday_view_iv_delete);

            ImageView bgImage = mView.findViewById(R.id.bg_image_bday);
            View bgTint = mView.findViewById(R.id.bg_tint_bday);
            ProgressBar progressBarBgImage = mView.findViewById(R.id.progress_bar_bday);
            View viewLine = mView.findViewById(R.id.view_birthday);

            progressBarBgImage.setVisibility(View.GONE);

            if (isAccessibilityEnabled) {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_white));
            } else {
                viewLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_color));
            }

            permissionUtill = new PermissionUtill();

            TextView birthdayDateTV = mView.findViewById(R.id.tv_birthday_view_date);
            ImageView userIV = mView.findViewById(R.id.iv_birthday_view_profile);
            ProgressBar progressBar = mView.findViewById(R.id.dialog_birthday_view_iv_progress);

            setImage(userIV, getCardsResultData.getImageUrl(), progressBar);

            viewLine.setVisibility(View.INVISIBLE);

            try {
                if (Preference.getBoolean("theme", getActivity())) {
                    int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor("#000000"), Color.parseColor("#ffffff"), pagerPosition * 7);
                    parentView.setCardBackgroundColor(degradedBgColor);
                    ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white));
                } else {
                    int degradedBgColor = FoloConstant.getColorOfDegradate(Color.parseColor(color), Color.parseColor("#ffffff"), pagerPosition * 7);
                    parentView.setCardBackgroundColor(degradedBgColor);
                    ivCardShare.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color));
                }

                String bgImageString = getCardsResultData.getBgImage();
                FoloLog.d(TAG, "dDayCardBgImageDebug22, (bgImage) bgImageString : " + bgImageString);

                // The spinner shows only while a background image loads. Both listener callbacks
                // hide it and return false, so Glide still places the result, or applies its own
                // error handling, in the image view. The tint view stays hidden either way.
                if (null != bgImageString && !bgImageString.isEmpty()) {
                    progressBarBgImage.setVisibility(View.VISIBLE);

                    Glide.with(context).load(bgImageString).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBarBgImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBarBgImage.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(bgImage);


                    bgImage.setVisibility(View.VISIBLE);
                    bgTint.setVisibility(View.GONE);
                } else {
                    progressBarBgImage.setVisibility(View.GONE);
                    bgImage.setVisibility(View.GONE);
                    bgTint.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ivCardShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShareCard();
                }
            });
            textColorIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color), android.graphics.PorterDuff.Mode.MULTIPLY);

            // The date line is a fixed label followed by getUserAge of the schedule date, so a
            // missing or unparsable date leaves the label with no number.
            if (null != getCardsResultData) {
                tvCardTitle.setText(getCardsResultData.getCardTitle());
                tvCardText.setText(getCardsResultData.getText());


                FoloLog.d(TAG, "ageDebug, getCardsResultData.getScheduleDate() : " + getCardsResultData.getScheduleDate());
                String mDate = getCardsResultData.getScheduleDate();
                String userBdy = " יום הולדת " + getUserAge(mDate);
                birthdayDateTV.setText(userBdy);
            }

            tvCardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callEditBirthdayActivity();
                }
            });

            tvCardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callEditBirthdayActivity();
                }
            });

            birthdayDateTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callEditBirthdayActivity();
                }
            });
        }
        else if (categoryCode.equalsIgnoreCase(getString(R.string.adv_category_code))) {

            // Advert shows an image from getImageUrl, a title, share, and a button that opens
            // WebActivity with the video URL under the "url" extra. With no URL, the tap only
            // writes a log line.
            mView = inflater.inflate(R.layout.card_details_adv, container, false);
            parentView = mView.findViewById(R.id.adv_cv_layout);
            ivCardShare = mView.findViewById(R.id.adv_tv_share);

            ivBgImage = mView.findViewById(R.id.iv_adv_card);

            tvCardTitle = mView.findViewById(R.id.tv_adv_card_title);

            RelativeLayout speechBtn = mView.findViewById(R.id.rl_btn_adv);

            rlCardDetailsParent = mView.findViewById(R.id.rl_card_details_adv_parent);
            rlCardDetailsParent.setBackground(getActivity().getDrawable(R.drawable.bg_card_shadow_new));

            permissionUtill = new PermissionUtill();

            if (null != (getCardsResultData.getImageUrl()) && !getCardsResultData.getImageUrl().isEmpty()) {
                FoloLog.d(TAG, "bgImageDebug, display, getCardsResultData.getImageUrl() : " + getCardsResultData.getImageUrl());
                Glide.with(this).load(getCardsResultData.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivBgImage);
            }


            ivCardShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShareCard();
                }
            });

            tvCardTitle.setText(getCardsResultData.getCardTitle());

            speechBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (null != (getCardsResultData.getVideoUrl()) && !getCardsResultData.getVideoUrl().isEmpty()) {

                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", getCardsResultData.getVideoUrl());
                        startActivity(intent);
                    } else {
                        FoloLog.e(TAG, "advUrlTvDebug, getCardsResultData.getVideoUrl() null or empty");
                    }
                }
            });

        } else {
            // Any other category code uses the plain layout with the raw card color and no page
            // shade. Only share and delete are wired, and the title and text are not filled.
            mView = inflater.inflate(R.layout.fragment_card_details, container, false);
            parentView = mView.findViewById(R.id.fragment_card_details_parent);
            parentView.setCardBackgroundColor(Color.parseColor(color));
            textColorIV = mView.findViewById(R.id.fragment_card_details_iv_text);
            bottomView = mView.findViewById(R.id.fragment_card_details_bottom_ll);
            ivCardDetailsCategory = mView.findViewById(R.id.fragment_card_details_iv_category);
            tvCardDetailsTime = mView.findViewById(R.id.fragment_card_details_time_tv);
            ivCardShare = mView.findViewById(R.id.fragment_card_details_share);
            ivFragmentDeleteCard = mView.findViewById(R.id.fragment_card_details_iv_delete);

            rlCardDetailsParent = mView.findViewById(R.id.rl_card_details_adv_parent);
            rlCardDetailsParent.setBackground(getActivity().getDrawable(R.drawable.bg_card_shadow_new));

            permissionUtill = new PermissionUtill();

            textColorIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color), android.graphics.PorterDuff.Mode.MULTIPLY);

            ivCardShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShareCard();
                }
            });

            ivFragmentDeleteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteCardApi deleteCardApi = new DeleteCardApi(context, getCardsResultData.getCategoryCode(), getCardsResultData.getCreatedAt());
                    String cardId = getCardsResultData.getId();

                    deleteCardApi.performDeleteCard(cardId);
                }
            });
        }

        return mView;
    }

    /**
     * Collects the id, the title and text as currently shown, the schedule date and the background
     * image, and hands them to the host's birthday editor. Hosts of any other type get nothing.
     */
    private void callEditBirthdayActivity() {
        String cardId = getCardsResultData.getId();
        String title = tvCardTitle.getText().toString();
        String text = tvCardText.getText().toString();
        String birthdayScheduleDate = getCardsResultData.getScheduleDate();
        String bgImage = getCardsResultData.getBgImage();

        if (context instanceof DashboardActivity)
            ((DashboardActivity) context).moveToEditBirthdayCardActivity(title, birthdayScheduleDate, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, getCardsResultData.getImageUrl(), bgImage, pagerPosition);
        else if (context instanceof CardDetailsViewPagerActivity)
            ((CardDetailsViewPagerActivity) context).moveToEditBirthdayCardActivity(title, birthdayScheduleDate, text, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardId, getCardsResultData.getImageUrl(), bgImage, pagerPosition);
    }

    /**
     * Opens the timetable editor with the stored record's values, not the shown ones, and request
     * code 777. It is started from the host activity, so the result comes back to that activity's
     * onActivityResult rather than this fragment's. The "came_from" extra is the same for both
     * hosts.
     */
    private void callEditTimeTableActivity() {
        Intent intent = new Intent(context, EditTimeTableCardsActivity.class);
        intent.putExtra("title", getCardsResultData.getCardTitle());
        intent.putExtra("drawable_string", getCardsResultData.getCardIcon());
        intent.putExtra("time", getCardsResultData.getStartTime());
        intent.putExtra("came_from", "CardDetailsViewPagerActivity");
        intent.putExtra("categoryCode", categoryCode);
        intent.putExtra("categoryId", getCardsResultData.getCategoryId());
        intent.putExtra("color", color);
        intent.putExtra("date", selectedDateStr);
        intent.putExtra("card_id", getCardsResultData.getId());
        intent.putExtra("text", getCardsResultData.getText());
        intent.putExtra("pagePosition", pagerPosition);

        if (context instanceof DashboardActivity)
            ((DashboardActivity) context).startActivityForResult(intent, 777);
        else if (context instanceof CardDetailsViewPagerActivity)
            ((CardDetailsViewPagerActivity) context).startActivityForResult(intent, 777);

    }

    /**
     * Loads the profile picture as a circle only when the value contains "http". Otherwise,
     * including for null or empty values, it shows the round app icon. The progress bar is visible
     * only during the network load, and on error Glide shows the app icon.
     */
    private void setImage(final ImageView userIV, String userImage, final ProgressBar progressBar) {
        FoloLog.w(TAG, "dDayCardBgImageDebug22, (profileImg) userImage : " + userImage);
        progressBar.setVisibility(View.GONE);
        if (null != userImage && !userImage.isEmpty() && userImage.contains("http")) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(this).
                    load(userImage).
                    transform(new CircleGlide(context)).
                    error(R.mipmap.app_icon_round).
                    skipMemoryCache(true).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).
                    into(userIV);
        } else {
            FoloLog.i(TAG, "dDayCardBgImageDebug22, (profileImg) inside else......");
            progressBar.setVisibility(View.GONE);

            // Both theme branches load the same round app icon.
            if (Preference.getBoolean("theme", context)) {
                FoloLog.d(TAG, "setImage, if condition calling......");
                Glide.with(context).
                        load(R.mipmap.app_icon_round).
                        transform(new CircleGlide(context)).
                        into(userIV);
            } else {
                Glide.with(context).
                        load(R.mipmap.app_icon_round).
                        transform(new CircleGlide(context)).
                        into(userIV);
            }
        }
    }


    /**
     * Replaces the record and the context fields. Only a notes card redraws, with its title and
     * text set to the values passed in; other categories keep their views until the view is built
     * again. The view must already exist and categoryCode must not be null for the calls here to
     * work.
     */
    public void updateData(Context context, String color, GetCardsResultData getCardsResultData,
                           String categoryCode, String selectedDateStr, String mCardTitle, String mCardText) {
        FoloLog.d(TAG, "editDebug, updateData calling......");
        this.context = context;
        this.color = color;
        this.getCardsResultData = getCardsResultData;
        this.categoryCode = categoryCode;
        this.selectedDateStr = selectedDateStr;


        if (categoryCode.equalsIgnoreCase(context.getString(R.string.notes_category_code))) {
            tvCardTitle.setText(mCardTitle);
            tvCardText.setText(mCardText);
        }
    }

    /**
     * The list from verifyStoragePermissions is used as the permissions still missing. An empty
     * list means the capture runs now. On Android M and later, the missing permissions are
     * requested and the capture waits for onRequestPermissionsResult. Below M there are no runtime
     * requests, so the capture runs at once.
     */
    private void doShareCard() {
        storagePermissionList = permissionUtill.verifyStoragePermissions(context);

        if (!storagePermissionList.isEmpty()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            else
                FoloConstant.takeScreenshot(context, parentView, "");

        } else {
            FoloConstant.takeScreenshot(context, parentView, "");
        }
    }

    /**
     * Both storage permissions start as granted in the map and are overwritten by the returned
     * results, so only a permission actually reported as denied leads to the retry dialog. For
     * example, write denied with read granted brings up the dialog, while both granted takes the
     * screenshot.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_STORAGE: {
                Map<String, Integer> permsn = new HashMap<>();
                // Initialize the map with both permissions
                permsn.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permsn.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) {
                    permsn.put(permissions[i], grantResults[i]);
                }

                if (permsn.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permsn.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // Permission granted!
                    FoloLog.e(TAG, "all permission granteed calling check permission");

                    FoloConstant.takeScreenshot(context, parentView, "");

                } else {
                    // Permission denied
                    FoloLog.e(TAG, "all permission not granteed");
                    getStoragePermissionDialog();
                }
            }
            break;
        }
    }

    /**
     * A dialog that cannot be cancelled by touch or back. Retry dismisses it and runs
     * getStoragePermission, which may request again and bring the result back to
     * onRequestPermissionsResult. Deny dismisses it and shows the changeSettingText toast.
     */
    public void getStoragePermissionDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_permission_dialog);
        try {
            // A transparent window background lets the layout's own background show. Any failure
            // here is only printed.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        Button retryBtn = dialog.findViewById(R.id.retryBtn);
        Button denyBtn = dialog.findViewById(R.id.denyBtn);
        TextView dialogBody = dialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(getResources().getString(R.string.profile_storage_permission_dialog_title));


        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                getStoragePermission();
            }
        });

        denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Toast.makeText(context, getString(R.string.changeSettingText), Toast.LENGTH_SHORT).show();
            }
        });


        dialog.show();
    }


    /**
     * Runs the same check as doShareCard again after Retry.
     */
    private void getStoragePermission() {
        FoloLog.e(TAG, "requestStoragePermission asking for permission");
        storagePermissionList = permissionUtill.verifyStoragePermissions(context);

        if (!storagePermissionList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            else
                FoloConstant.takeScreenshot(context, parentView, "");

        } else {
            FoloLog.e(TAG, "requestLocationPermission all permission granted");
            FoloConstant.takeScreenshot(context, parentView, "");
        }
    }

    /**
     * Builds the countdown label from the day difference DateHelper.getDiffOffDays reports between
     * the expiry date and selectedDateStr. A difference of 0 gives the schedule time, 1 gives a
     * fixed one-word label, and 2 through 7 give the number between fixed words with spaces around
     * it. Anything else, including negative values, gives the expiry date in dot-separated form.
     * For example, 4 yields a string that starts and ends with a space and has 4 in the middle.
     * Any parse or conversion failure returns an empty string.
     */
    private String getDateCounter(String expiryDate) {
        String dateCounter = "";

        FoloLog.e(TAG, "ctdTitleDebug, expiryDate : " + expiryDate);

        FoloLog.w(TAG, "ctdTitleDebug, selectedDateStr : " + selectedDateStr);

        try {
            Date expiryDateObj = DateHelper.convertStringDateToDate(expiryDate);

            Date selectedDate = DateHelper.convertStringDateToDate(selectedDateStr);

            long daysDiff = DateHelper.getDiffOffDays(expiryDateObj, selectedDate);
            FoloLog.d(TAG, "ctdTitleDebug, getDateCounter(), daysDiff : " + daysDiff);


            if (daysDiff == 0) {
                dateCounter += "" + getCardsResultData.getScheduleTime();
            } else if (daysDiff == 1) {
                dateCounter += "מחר";
            } else if (daysDiff >= 2 && daysDiff <= 7) {
                dateCounter += " בעוד " + daysDiff + " ימים ";
            } else {
                dateCounter += "" + DateHelper.dotSeparatedDateFormat(expiryDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FoloLog.d(TAG, "Error : " + e.toString());
        }

        return dateCounter;
    }

    /**
     * Parses the date as yyyy-MM-dd and counts whole years up to now, subtracting one when this
     * year's birthday has not yet come. For example, born on day 15 of month 6 and checked on day
     * 10 of month 6, 24 calendar years later: 24 to start, same month, 15 > 10, so the result is
     * 23. A future date returns empty, and a null or unparsable date is caught and also returns
     * empty.
     */
    private String getUserAge(String userBirthdayDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String s = "";
        try
        {
            Date date = simpleDateFormat.parse(userBirthdayDate);
            FoloLog.d(TAG, "ageDebug, date : " + date);
//getting current date
            Calendar now = Calendar.getInstance();

            Calendar dob = Calendar.getInstance();

            dob.setTime(date);

//a birth date in the future gives no age
            if (dob.after(now))
            {
                return "";
            }
            else
            {
                int year1 = now.get(Calendar.YEAR);
                int year2 = dob.get(Calendar.YEAR);

                // Calendar months are zero-based, but only their order matters here, so the
                // comparison is unaffected.
                int age = year1 - year2;

                int month1 = now.get(Calendar.MONTH);
                int month2 = dob.get(Calendar.MONTH);

                if (month2 > month1)
                {
                    age--;
                }
                else if (month1 == month2)
                {
                    int day1 = now.get(Calendar.DAY_OF_MONTH);
                    int day2 = dob.get(Calendar.DAY_OF_MONTH);
                    if (day2 > day1)
                    {
                        age--;
                    }
                }
//returning age as string
                s = "" + age;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Sends a full copy of the record, taking the text, background image and alarm status from the
     * arguments and every other field from getCardsResultData. Callers choose what changes by what
     * they pass. The progress dialog appears only when requested: the checkbox path declines it
     * and the bell path asks for it.
     */
    private void callUpdateCardApi(Context context, GetCardsResultData getCardsResultData, String color, String alarmStatus, String cardText, String bgImage, boolean shouldShowProgressDialog) {
        UpdateCardApi updateCardApi = new UpdateCardApi(context);
        if (shouldShowProgressDialog)
            updateCardApi.showProgressDialog();

        updateCardApi.callUpdateCardApi(getCardsResultData.getId(), getCardsResultData.getCardTitle(), getCardsResultData.getCategoryId(),
                cardText, getCardsResultData.getImageUrl(), getCardsResultData.getCategoryCode(),
                getCardsResultData.getScheduleDate(), getCardsResultData.getScheduleTime(), getCardsResultData.getSubTitle(),
                getCardsResultData.getStartTime(), getCardsResultData.getEndTime(), getCardsResultData.getVideoUrl(),
                getCardsResultData.getExpiryDate(), getCardsResultData.getRepeat(), getCardsResultData.getCardIcon(), color, alarmStatus, bgImage);
    }

    /**
     * Reloads the record by id from the local database and replaces getCardsResultData; a null
     * result leaves that field null. Only a don't-forget card redraws, and only its bell icon.
     */
    public void updateCardData(String cardId) {
        if (null == dbHelper)
            dbHelper = new DbHelper(context);

        FoloLog.w(TAG, "updateLayout, updateCardData, cardId : " + cardId);
        getCardsResultData = dbHelper.getCardDataForCardId(cardId);

        if (null != getCardsResultData) {
            // This local categoryCode comes from the reloaded record; the fragment's own
            // categoryCode field is not changed.
            String categoryCode = getCardsResultData.getCategoryCode();
            if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                String alarmStatus = getCardsResultData.getAlarm();

                FoloLog.w(TAG, "updateLayout, updateCardData, alarmStatus : " + alarmStatus);

                Activity activity;
                activity = getActivity();
                // getResources needs an attached fragment, so the icon changes only when the
                // activity exists and the fragment is added. Otherwise only a log line is written.
                if ((null != activity) && isAdded()) {
                    FoloLog.w(TAG, "updateLayout, if(null != activity && isAdded()");
                    if (null != alarmStatus && alarmStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status))) {
                        FoloLog.e(TAG, "updateLayout, alarmStatus active : " + alarmStatus);
                        notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_notification_active));
                    } else {
                        FoloLog.e(TAG, "updateLayout, alarmStatus inactive : " + alarmStatus);
                        notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_bell_empty));
                    }
                } else {
                    FoloLog.e(TAG, "updateLayout, activity is null or not added");
                }
            }
        }

    }


    /**
     * Shared handler for views of the plain details layout. The bell toggles the alarm. For
     * timetable and classes, text and time open the editor through the host, while the title opens
     * it through callEditTimeTableActivity's Intent. Countdown and don't-forget open their editors
     * from any of these views. Other codes do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_card_details_iv_notifications:
                doDnfCardNotificationUpdate();
                break;

            case R.id.fragment_card_details_text_tv:
            case R.id.fragment_card_details_time_tv:
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))
                        || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    goToEditTimeTable();
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                    goToEditCountDown();
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                    goToEditDNF();
                }
                break;


            case R.id.fragment_card_details_title_tv:
                if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))
                        || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                    callEditTimeTableActivity();
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))) {
                    goToEditCountDown();
                } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                    goToEditDNF();
                }
                break;
        }
    }

    /**
     * Toggles between the active and inactive status strings. Comparing from the constant's side
     * makes a null status count as inactive, so it becomes active. The icon changes before the
     * update call, and the update keeps the card's current text and background image.
     */
    private void doDnfCardNotificationUpdate() {
        String alarmStatus = getCardsResultData.getAlarm();
        FoloLog.d(TAG, "notificationsIVClickDebug, alarmStatus : " + alarmStatus);

        if (context.getString(R.string.active_alarm_status).equalsIgnoreCase(alarmStatus)) {
            alarmStatus = context.getString(R.string.inactive_alarm_status);
            notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_bell_empty));
        } else {
            alarmStatus = context.getString(R.string.active_alarm_status);
            notificationsIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_notification_active));
        }

        callUpdateCardApi(context, getCardsResultData, color, alarmStatus, getCardsResultData.getText(), getCardsResultData.getBgImage(), true);
    }


    /**
     * Takes the time and title as shown, plus the stored text. It reads tvClassesTime, which
     * exists only in the classes and timetable layout, so onClick calls it only for those two
     * codes; cardIcon is empty for classes cards.
     */
    private void goToEditTimeTable() {
        String time = tvClassesTime.getText().toString();

        String title = tvCardTitle.getText().toString();
        String cardId = getCardsResultData.getId();
        String bgImage = getCardsResultData.getBgImage();


        if (context instanceof DashboardActivity)
            ((DashboardActivity) context).moveToEditTimeTableActivity(title, time, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardIcon, cardId, getCardsResultData.getText(), bgImage, pagerPosition);
        else if (context instanceof CardDetailsViewPagerActivity)
            ((CardDetailsViewPagerActivity) context).moveToEditTimeTableActivity(title, time, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, cardIcon, cardId, getCardsResultData.getText(), bgImage, pagerPosition);
    }

    /**
     * Splits the shown date and time line back into its parts for the countdown editor, passing
     * the stored title but the shown text.
     */
    private void goToEditDNF() {
        String timeSubString = "", dateSubString = "";
        String dateAndTime = tvCardDetailsTime.getText().toString();
        String text = tvCardText.getText().toString();

        if (dateAndTime.contains(" | ")) {
            // This expects the text built for dont-forget cards: the date, then " | ", then a
            // five-character time. For "D | 09:30" the time part is "09:30", and the date part
            // drops the last seven characters, so it is "D " with the space before the bar kept.
            // A text with only a time or only a date is that part alone.
            timeSubString = dateAndTime.substring(dateAndTime.length() - 5, dateAndTime.length());

            dateSubString = dateAndTime.substring(0, dateAndTime.length() - 7);
        } else if (dateAndTime.contains(":")) {
            // Without the bar, a colon marks a time-only line. Anything else, including an empty
            // line, is taken as a date, so an empty line passes two empty strings.
            timeSubString = dateAndTime;
        } else {
            dateSubString = dateAndTime;
        }

        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).moveToCountDownActivity(getCardsResultData.getCardTitle(), text, timeSubString,
                    dateSubString, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr,
                    getCardsResultData.getId(), getCardsResultData.getScheduleDate(), getCardsResultData.getExpiryDate()
                    , getCardsResultData.getBgImage(), getCardsResultData.getAlarm(), pagerPosition);
        } else if (context instanceof CardDetailsViewPagerActivity) {
            ((CardDetailsViewPagerActivity) context).moveToCountDownActivity(getCardsResultData.getCardTitle(), text, timeSubString,
                    dateSubString, color, categoryCode, getCardsResultData.getCategoryId(), selectedDateStr,
                    getCardsResultData.getId(), getCardsResultData.getScheduleDate(), getCardsResultData.getExpiryDate()
                    , getCardsResultData.getBgImage(), getCardsResultData.getAlarm(), pagerPosition);
        }
    }

    /**
     * Unlike goToEditDNF, this passes the stored schedule time and date directly instead of
     * parsing the screen text. The schedule date appears twice in the argument list, once as the
     * date and once as the schedule date.
     */
    private void goToEditCountDown() {
        String text = tvCardText.getText().toString();

        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).moveToCountDownActivity(getCardsResultData.getCardTitle(), text,
                    getCardsResultData.getScheduleTime(), getCardsResultData.getScheduleDate(), color,
                    categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, getCardsResultData.getId(),
                    getCardsResultData.getScheduleDate(), getCardsResultData.getExpiryDate(),
                    getCardsResultData.getBgImage(), getCardsResultData.getAlarm(), pagerPosition);
        } else if (context instanceof CardDetailsViewPagerActivity) {
            ((CardDetailsViewPagerActivity) context).moveToCountDownActivity(getCardsResultData.getCardTitle(), text,
                    getCardsResultData.getScheduleTime(), getCardsResultData.getScheduleDate(), color,
                    categoryCode, getCardsResultData.getCategoryId(), selectedDateStr, getCardsResultData.getId(),
                    getCardsResultData.getScheduleDate(), getCardsResultData.getExpiryDate(),
                    getCardsResultData.getBgImage(), getCardsResultData.getAlarm(), pagerPosition);
        }
    }
}
