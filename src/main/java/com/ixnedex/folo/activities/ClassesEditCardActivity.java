package com.ixnedex.folo.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Edits an existing timetable or classes card from the card details: the edit mode of
 * EditTimeTableCardsActivity. Its callers send the card's id and icon as "cardId" and "cardIcon",
 * no "came_from", and the card's position as "colorPosition", so these are put under the keys
 * EditTimeTableCardsActivity reads before it reads them.
 */
public class ClassesEditCardActivity extends EditTimeTableCardsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("came_from", "CardDetailsViewPagerActivity");
        intent.putExtra("card_id", intent.getStringExtra("cardId"));
        intent.putExtra("drawable_string", intent.getStringExtra("cardIcon"));
        intent.putExtra("pagePosition", intent.getIntExtra("colorPosition", 0));
        super.onCreate(savedInstanceState);
    }
}
