package com.ixnedex.folo.activities;

import android.os.Bundle;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.AddCardsApi;
import com.ixnedex.folo.apiClasses.UpdateCardApi;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;

/**
 * Adds a note card for a date, or edits or deletes one: a title, a text and an optional
 * background photo. Notes belong to their exact date, so the card is scheduled on the date it was
 * opened for.
 */
public class EditNotesCardsActivity extends CardEditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notes_cards);
        initCardViews();
    }

    @Override
    protected void sendCard(String title, String text) {
        if (isEditing())
            new UpdateCardApi(this).callUpdateCardApi(cardId, title, categoryId, text, "", categoryCode, date,
                    "", "", "", "", "", "", "", "", color, "", bgImage);
        else
            new AddCardsApi(this).callAddCards(title, categoryId, text, "", date, "", "", "", "", "", "",
                    categoryCode, "", "", "", color, "", bgImage, false);
    }

    @Override
    protected int getAddResultCode() {
        return FoloConstant.EDIT_NOTES_RESULT_CODE;
    }

    /**
     * Called by UpdateCardApi once the edited note is stored.
     */
    public void updateLayout(String scheduleDate, String categoryCode, String cardTitle, String cardText) {
        FoloLog.d(TAG, "editDebug, updateLayout, scheduleDate : " + scheduleDate + ", cardTitle : " + cardTitle);
        finishWithChangedCard();
    }
}
