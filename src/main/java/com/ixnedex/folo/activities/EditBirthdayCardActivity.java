package com.ixnedex.folo.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.AddCardsApi;
import com.ixnedex.folo.apiClasses.UpdateCardApi;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.wheelPicker.TimePickerPopWin;

import java.util.Arrays;
import java.util.List;

/**
 * Adds, edits or deletes a birthday card: the person's name and a text, the birth date from the
 * day/month/year wheel, the person's photo from the gallery and an optional background photo. The
 * card is scheduled on the birth date, and the diary shows it on that day and month every year.
 */
public class EditBirthdayCardActivity extends CardEditorActivity {

    private final static int PHOTO_REQUEST_CODE = 33;

    private TextView tvDate;
    private ImageView ivPhoto;
    // "yyyy-MM-dd"
    private String birthDate = "";
    // The person's photo: its URL when editing, a local path once picked. The API classes upload a
    // path and keep a URL.
    private String imageUrl = "";
    private List<String> daysList, monthsList, yearsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_birthday_card);
        initCardViews();

        tvDate = findViewById(R.id.card_editor_date);
        ivPhoto = findViewById(R.id.card_editor_photo);
        TextView tvPhoto = findViewById(R.id.card_editor_photo_tv);
        tvDate.setOnClickListener(this);
        findViewById(R.id.card_editor_photo_picker).setOnClickListener(this);
        setThemeTextColor(tvDate, tvPhoto);

        daysList = Arrays.asList(getResources().getStringArray(R.array.daysArray));
        monthsList = Arrays.asList(getResources().getStringArray(R.array.monthArray));
        yearsList = Arrays.asList(getResources().getStringArray(R.array.yearsArray));

        if (isEditing()) {
            // The details screen sends the card's schedule date, the birth date, as "selected_date".
            birthDate = getExtra("selected_date");
            imageUrl = getExtra("image_url");
            tvDate.setText(DateHelper.dotSeparatedDateFormatForProfile(birthDate));
            if (!imageUrl.isEmpty())
                Glide.with(this).load(imageUrl).into(ivPhoto);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_editor_date:
                FoloConstant.hideKeyboard(this);
                TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(this)
                        .onDismiss(true)
                        .build(daysList, monthsList, yearsList, birthDate);
                pickerPopWin.showPopWin(this);
                break;
            case R.id.card_editor_photo_picker:
                askForGallery(PHOTO_REQUEST_CODE);
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Called by TimePickerPopWin with the wheel's day, month and year.
     */
    public void setPickersTime(String day, String month, String year) {
        birthDate = year + "-" + month + "-" + day;
        tvDate.setText(DateHelper.dotSeparatedDateFormatForProfile(birthDate));
    }

    @Override
    protected void onImagePicked(int requestCode, String path) {
        if (requestCode == PHOTO_REQUEST_CODE) {
            imageUrl = path;
            Glide.with(this).load(path).into(ivPhoto);
        } else
            super.onImagePicked(requestCode, path);
    }

    @Override
    protected boolean isCardReady(String title) {
        if (!super.isCardReady(title))
            return false;
        if (birthDate.isEmpty()) {
            FoloConstant.showToast(this, getString(R.string.card_editor_error_date_selection));
            return false;
        }
        return true;
    }

    @Override
    protected void sendCard(String title, String text) {
        if (isEditing())
            new UpdateCardApi(this).callUpdateCardApi(cardId, title, categoryId, text, imageUrl, categoryCode, birthDate,
                    "", "", "", "", "", "", "", "", color, "", bgImage);
        else
            new AddCardsApi(this).callAddCards(title, categoryId, text, imageUrl, birthDate, "", "", "", "", "", "",
                    categoryCode, "", "", "", color, "", bgImage, false);
    }

    @Override
    protected int getAddResultCode() {
        return FoloConstant.BIRTHDAY_RESULT_CODE;
    }

    /**
     * Called by UpdateCardApi once the edited card is stored.
     */
    public void updateLayout(String scheduleDate, String categoryCode, String cardTitle, String cardText, String imageUrl) {
        FoloLog.d(TAG, "editDebug, updateLayout, scheduleDate : " + scheduleDate + ", imageUrl : " + imageUrl);
        finishWithChangedCard();
    }
}
