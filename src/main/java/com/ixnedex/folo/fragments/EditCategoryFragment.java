/*
 * Lets the user reorder standard categories and switch them between active and inactive. The list
 * shown holds the active categories first and the inactive ones after them. It is given to a
 * CardStackView through an adapter, and the adapter receives this fragment as its
 * EditCategoryInterface. A long press marks a card. DragListener moves that card's view as the
 * finger moves and auto-scrolls near the edges, then reorders the list when the drag ends. Status
 * toggles are written to DbHelper at once. On confirm, a changed list is renumbered and sent
 * through UpdateCategoryApi; an unchanged one just pops the fragment.
 */
package com.ixnedex.folo.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.adapters.ActiveCategoryStackAdapter;
import com.ixnedex.folo.apiClasses.UpdateCategoryApi;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.categorystack.AllMoveDownAnimatorAdapter;
import com.ixnedex.folo.categorystack.CardStackView;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.EditCategoryInterface;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditCategoryFragment extends Fragment implements EditCategoryInterface {

    private final String TAG = EditCategoryFragment.class.getSimpleName();
    private TextView dayTV;
    private TextView previousDayTV;
    private TextView dateTV;
    private CardStackView mActiveStackView;
    private ActiveCategoryStackAdapter mActiveStackAdapter;
    private ArrayList<CategoryResultData> activeCategoryList;
    /**
     * True from the start of an auto-scroll animation until that animation ends.
     */
    private AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    public ScrollView mScrollView;

    private int mStartSelectPosition = -1;
    /**
     * Index among the stack's child views where the dragged card currently sits; each
     * drag-location event updates it, and drag end inserts the list item there.
     */
    private int mDropPosition = -1;
    /**
     * Non-null only while an auto-scroll runs, which blocks startScrolling from starting a second
     * one; onAnimationEnd sets it back to null.
     */
    private ValueAnimator mAnimator;
    private DbHelper dbHelper;
    private ImageView confirmIV;

    LinearLayout headerLayout;
    /**
     * Set by every status toggle and every completed reorder; confirmChanges uses it to choose
     * between sending the list and just leaving.
     */
    boolean isUpdated = false;

    /**
     * Kept in a field so onStop can dismiss the progress bar of a request that is still open.
     */
    UpdateCategoryApi updateCategoryApi;

    public EditCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_category, container, false);

        dayTV = view.findViewById(R.id.edit_category_day_tv);
        previousDayTV = view.findViewById(R.id.edit_category_previous_day_tv);
        dateTV = view.findViewById(R.id.edit_category_date_tv);
        headerLayout = view.findViewById(R.id.header_fragment_edit_category);
        confirmIV = view.findViewById(R.id.img_confirm_edit_categoryFragment);
        // getArguments() must be non-null and should carry these keys; the text color falls back
        // to black when it is missing.
        String dayName = getArguments().getString("today");
        String nextDayName = getArguments().getString("nextDay");
        String currentDate = getArguments().getString("currentDate");
        int color = getArguments().getInt("textColor", Color.BLACK);
        updateDates(dayName, nextDayName, currentDate, color);
        dbHelper = new DbHelper(getActivity());


        // The "theme" preference selects the accessibility variant of the confirmation icon.
        if (Preference.getBoolean("theme", getContext())) {
            confirmIV.setImageDrawable(getResources().getDrawable(R.drawable.iv_confirmation_accessibility));

        } else {
            confirmIV.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_button));

        }


        // ALLOW_CLICK is reached through the class, so this write is shared by every
        // CardStackView, not only this one.
        CardStackView.ALLOW_CLICK = false;
        mActiveStackView = view.findViewById(R.id.stackview_active);
        mActiveStackView.setOverlapGaps(40);

        mActiveStackAdapter = new ActiveCategoryStackAdapter(getActivity(), this);
        mActiveStackView.setAdapter(mActiveStackAdapter);


        mActiveStackView.setAnimatorAdapter(new AllMoveDownAnimatorAdapter(mActiveStackView));
        mActiveStackView.setOnDragListener(new DragListener());
        mActiveStackView.setItemLongClickListener(new CardStackView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int index) {
                FoloLog.e(TAG, "onItemLongClick position is : " + index);
                // This is the index of the card being dragged. It is -1 when no drag is in
                // progress, and DragListener reads it. A drop before any move leaves the card there.
                mStartSelectPosition = index;
                mDropPosition = index;
                // Raises the held card so it draws above the others; drag end sets it back to 0.
                mActiveStackView.getChildAt(mStartSelectPosition).setElevation(8.0f);
            }
        });

        mScrollView = view.findViewById(R.id.scroll_view);
        mScrollView.setSmoothScrollingEnabled(true);

        /** Get active categories . */
        activeCategoryList = dbHelper.getActiveStandardCategories(true);

        /** Get inactive categories and add it to the last of active category list. */
        activeCategoryList.addAll(dbHelper.getInActiveStandardCategories());

        // A zero delay still defers the adapter update to a later pass of the main looper, after
        // onCreateView has returned the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mActiveStackAdapter.updateData(activeCategoryList);
            }
        }, 0);


        confirmIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Through the dashboard's back handling, which also unlocks its tab strip before
                // confirmChanges.
                getActivity().onBackPressed();
            }
        });


        Toast.makeText(getContext(), R.string.message_edit_category, Toast.LENGTH_SHORT).show();

        return view;
    }


    /**
     * Refuses to deactivate the last active category, using database counts. With 5 standard
     * categories of which 4 are inactive, 5 - 4 = 1, so a toast is shown instead. The database
     * write comes before inactiveStartIndex is computed, so the count already includes this item.
     * With 4 active and 2 inactive, deactivating position 1 gives 6 - 3 = 3. After the removal
     * that index is the top of the inactive block.
     */
    @Override
    public void removeActiveCategory(int position) {


        int standardCategoryCount = dbHelper.getStandardCategoryCount();
        int inactiveStandardCategoryCount = dbHelper.getInActiveStandardCategoryCount();

        FoloLog.d(TAG, "removeActiveCategory,         standardCategoryCount : " + standardCategoryCount);
        FoloLog.d(TAG, "removeActiveCategory, inactiveStandardCategoryCount : " + inactiveStandardCategoryCount);

        if ((standardCategoryCount - inactiveStandardCategoryCount) > 1) {

            CategoryResultData data = activeCategoryList.get(position);
            data.setCategoryStatus("inactive");

            dbHelper.updateCategoryStatus(data.getCategoryId(), "inactive");
            int inactiveStartIndex = activeCategoryList.size() - getInActiveCount();
            activeCategoryList.remove(position);

            FoloLog.e("TAG", "removeActiveCategory: inactiveStartIndex " + inactiveStartIndex);

            /** Add data on inactive count position so that data should be added in top of inactive category. */
            activeCategoryList.add(inactiveStartIndex, data);
            isUpdated = true;
            mActiveStackAdapter.updateData(activeCategoryList);

        } else {

            FoloConstant.showToast(getContext(), getString(R.string.message_if_all_category_disable));
        }
    }

    /**
     * Removes the item before the database write, so both the size and the inactive count reflect
     * the change. With 4 active and 2 inactive, activating position 5 leaves size 5 with 1
     * inactive. The item is then inserted at 5 - 1 = 4, the bottom of the active block, just above
     * the remaining inactive item.
     */
    @Override
    public void addToActiveCategory(int position) {

        CategoryResultData data = activeCategoryList.get(position);
        data.setCategoryStatus("active");
        activeCategoryList.remove(position);

        dbHelper.updateCategoryStatus(data.getCategoryId(), "active");

        /** Add data on last position of active category so that data should be added in bottom of active category. */
        activeCategoryList.add(activeCategoryList.size() - getInActiveCount(), data);
        isUpdated = true;
        mActiveStackAdapter.updateData(activeCategoryList);
    }

    /**
     * Public entry point for leaving the screen; delegates to confirmChanges.
     */
    public void backButtonPressed() {

        confirmChanges();
    }

    /**
     * Renumbers every category, active and inactive, by its list index as a string. Each
     * background color is reset from getRealBackgroundColor, and the whole list goes to the API.
     * This fragment does not pop itself in that branch; only the unchanged case leaves directly.
     */
    private void confirmChanges() {

        if (isUpdated) {

            ArrayList<CategoryResultData> requestList = new ArrayList<>();
            for (int index = 0; index < activeCategoryList.size(); index++) {
                CategoryResultData data = activeCategoryList.get(index);
                data.setBackgroundColor(data.getRealBackgroundColor());
                data.setCategoryPosition("" + index);
                requestList.add(data);
                FoloLog.e("onBackPressed", "" + index + " status " + data.getCategoryStatus());
            }

            updateCategoryApi = new UpdateCategoryApi(getActivity());
            updateCategoryApi.callUpdateCategoryApi(requestList);
        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Ignored when the scroll is already at the target or an animation is running. The duration
     * equals the pixel distance, so scrolling 300 px takes 300 ms. The overshoot interpolator
     * passes endY briefly before settling, and each frame calls smoothScrollTo with the animated
     * value.
     */
    private void startScrolling(final int startY, final int endY) {

        FoloLog.d("TAG","startScrolling is calling.........: ");

        if (startY == endY || mAnimator != null) {
            return;
        }

        mIsScrolling.set(true);

        mAnimator = new ValueAnimator();
        mAnimator.setInterpolator(new OvershootInterpolator());
        mAnimator.setDuration(Math.abs(endY - startY));

        mAnimator.setIntValues(startY, endY);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                mScrollView.smoothScrollTo(0, (Integer) valueAnimator.getAnimatedValue());
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsScrolling.set(false);
                mAnimator = null;
            }
        });

        mAnimator.start();
    }


    /**
     * Cancelling still ends the animator, which runs onAnimationEnd, clears mAnimator and lets the
     * next startScrolling begin.
     */
    private void stopScrolling() {

        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }


    /**
     * Maps a drag point in stack coordinates to a card index by splitting the stack's height
     * evenly among all items. The height and size are both ints, so the division is integer before
     * becoming float. With height 1200 and 10 items each row is 120, so y = 370 gives row 3. x
     * inside the stack's width gives column 0. Results past the end are clamped to the last index.
     */
    private int calculateNewIndex(float x, float y) {

        float cellWidth = mActiveStackView.getWidth();

        int column = (int) (x / cellWidth);
        FoloLog.d("TAG", "calculateNewIndex column is : " + column);


        FoloLog.e("TAG", "calculateNewIndex mActiveStackView.getHeight() is : " + mActiveStackView.getHeight());
        FoloLog.e("TAG", "calculateNewIndex activeCategoryList.size() is : " + activeCategoryList.size());


        float cellHeight = mActiveStackView.getHeight() / activeCategoryList.size();

        FoloLog.d("TAG", "calculateNewIndex cellHeight is : " + cellHeight);
        FoloLog.d("TAG", "calculateNewIndex y is : " + y);


        int row = (int) Math.floor(y / cellHeight);

        FoloLog.e("TAG", "calculateNewIndex row is : " + row);


        int position = row + column;
        if (position >= activeCategoryList.size()) {
            position = activeCategoryList.size() - 1;
        }

        return position;
    }

    /**
     * Drives the live reorder. The local state of each event is the view supplied when the drag
     * started, and mStartSelectPosition must have been set by the long press before these events
     * read it.
     */
    class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            View view = (View) event.getLocalState();

            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Location events delivered to the dragged view itself are ignored.
                    if (view == v) {
                        return true;
                    }

                    // Computed before the status check, although an inactive card leaves through
                    // the break and neither scrolls nor moves.
                    int targetItemPosition = calculateNewIndex(event.getX(), event.getY());

                    CategoryResultData data = activeCategoryList.get(mStartSelectPosition);

                    FoloLog.e("TAG", "mStartSelectPosition : " + mStartSelectPosition+"drag location status "+data.getCategoryStatus());

                    /** Inactive categories cannot be dragged. */
                    if (!data.getCategoryStatus().equalsIgnoreCase("active")) {
                        Toast.makeText(getActivity(), "Do not drag inactive categories", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Rect rect = new Rect();
                    mScrollView.getHitRect(rect);
                    // Event Y is in stack coordinates; subtracting scrollY gives the position
                    // within the visible viewport. Within 250 px of the bottom or top edge, an
                    // auto-scroll starts toward the end or the start; in between, any running
                    // scroll is cancelled.
                    int scrollY = mScrollView.getScrollY();

                    /** if bottom side of scroll then scrolling will start. */
                    if (event.getY() - scrollY > mScrollView.getBottom() - 250) {

                        FoloLog.e("TAG", "ACTION_DRAG_LOCATION first if condition : ");

                        startScrolling(scrollY, mActiveStackView.getHeight());

                        /** if top side of scroll then scrolling will start. */
                    } else if (event.getY() - scrollY < mScrollView.getTop() + 250) {

                        FoloLog.e("TAG", "ACTION_DRAG_LOCATION second else if condition : ");

                        startScrolling(scrollY, 0);
                    } else {

                        FoloLog.e("TAG", "ACTION_DRAG_LOCATION third else condition : ");

                        stopScrolling();
                    }

                    // Reinserts the dragged view at the target index so the stack shows the new
                    // order while dragging; the data list changes only at drag end.
                    mActiveStackView.removeView(view);
                    FoloLog.d("TAG", "onDrag: " + targetItemPosition);
                    mDropPosition = targetItemPosition;
                    mActiveStackView.addView(view, targetItemPosition);
                    break;
                // The view is made visible again when no drop handled the drag.
                case DragEvent.ACTION_DRAG_ENDED:
                    FoloLog.d(TAG, "dragCrashDebug, DragEvent.ACTION_DRAG_ENDED .......");
                    if (!event.getResult()) {
                        view.setVisibility(View.VISIBLE);
                    }

                    CategoryResultData categoryResultData = activeCategoryList.get(mStartSelectPosition);
                    FoloLog.i("onDragEnd", "mStartSelectPosition: " + mStartSelectPosition + ", mDropPosition: "
                            + mDropPosition+" status "+categoryResultData.getCategoryStatus());

                    /** Inactive categories cannot be dragged. */
                    if (!categoryResultData.getCategoryStatus().equalsIgnoreCase("active")) {

                        Toast.makeText(getActivity(), "Cannot drag inactive categories", Toast.LENGTH_SHORT).show();
                    } else {

                        // Index of the first inactive item before the removal. A drop at or past
                        // it is clamped to one less, which after removing an active item is the
                        // end of the active block. With 4 active and 2 inactive, dragging card 1
                        // to 5 removes it and inserts it at 3, the last active slot.
                        int inActiveCountPosition = activeCategoryList.size() - getInActiveCount();
                        FoloLog.e("onDragEnd", "list size " + activeCategoryList.size() + " inActiveCountPosition " + inActiveCountPosition);
                        activeCategoryList.remove(mStartSelectPosition);

                        /** It force data to not drop below inactive category. */
                        if (mDropPosition >= inActiveCountPosition) {
                            FoloLog.d(TAG, "dragCrashDebug, inActiveCountPosition - 1: " + (inActiveCountPosition - 1));
                            activeCategoryList.add(inActiveCountPosition - 1, categoryResultData);
                        } else {
                            FoloLog.d(TAG, "dragCrashDebug, mDropPosition: " + mDropPosition);
                            activeCategoryList.add(mDropPosition, categoryResultData);
                        }

                        isUpdated = true;
                        mActiveStackAdapter.updateData(activeCategoryList);
                    }

                    // Clears the raised elevation on the child at the start index and resets both
                    // positions to the idle value -1.
                    mActiveStackView.getChildAt(mStartSelectPosition).setElevation(0.0f);
                    mStartSelectPosition = -1;
                    mDropPosition = -1;

                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                // Handling the drop here makes getResult() true at drag end, so that branch does
                // not need to show the view again.
                case DragEvent.ACTION_DROP:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true for every event, including the drag's start, keeps this listener
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /**
     * Counts through a database query rather than the list, so it already reflects status writes
     * made in removeActiveCategory and addToActiveCategory.
     */
    private int getInActiveCount() {

        return dbHelper.getInActiveStandardCategories().size();
    }

    /** Shows the day names and the date in the header. */
    public void updateDates(String today, String previous, String date, int color) {
        dayTV.setText(today);
        dayTV.setTextColor(color);
        previousDayTV.setText(previous);
        dateTV.setText(date);
    }

    /**
     * The progress bar of a created update request is dismissed when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (updateCategoryApi != null) {

            updateCategoryApi.dismissProgressbar();
        }
    }
}
