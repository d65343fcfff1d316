/*
 * Shows one row per category id, with its name from the database and a bell icon for its
 * notification state; the last row uses a footer layout. Binding reads each row's status, picks
 * the icon and writes the status into mMap. Tapping a row's icon advances the status in the
 * database, the icon and mMap together. mMap thus holds the latest status of every row bound or
 * tapped so far, keyed by category id, and getUpdatedNotificationStatusList hands it out wrapped
 * in the reused mList.
 */
package com.ixnedex.folo.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfileNotificationAdapter extends RecyclerView.Adapter<ProfileNotificationAdapter.ViewHolder> {

    private final String TAG = ProfileNotificationAdapter.class.getSimpleName();
    /**
     * TYPE_ITEM and TYPE_LAST are the two view types getItemViewType returns.
     */
    private final int TYPE_LAST = 1;
    private final int TYPE_ITEM = 0;
    private Context context;
    private DbHelper dbHelper;
    /**
     * Held by reference; it sets the row count and maps each position to a category id.
     */
    private List<String> listCategoryId;
    private ArrayList<HashMap<String, String>> mList;
    /**
     * Rows never bound or tapped have no entry; a repeated category id shares one entry, and the
     * last write wins.
     */
    private HashMap<String, String> mMap;

    public ProfileNotificationAdapter(Context context, List<String> listCategoryId) {
        this.context = context;
        this.listCategoryId = listCategoryId;
        // One DbHelper per adapter serves both binding and taps.
        dbHelper = new DbHelper(context);
        mList = new ArrayList<>();
        mMap = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        ViewHolder viewHolder = null;
        // Both layouts share one ViewHolder, so the footer layout must also hold the title, icon
        // and parent ids, or the holder's setOnClickListener call fails on a null view.
        switch (viewType) {
            case TYPE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.profile_notification_view, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            case TYPE_LAST:
                v = LayoutInflater.from(context).inflate(R.layout.layout_profile_notification_footer, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.profile_notification_view, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop on; elevation grows with position, e.g. row 0
            // gets 3 px and row 4 gets 7 px.
            holder.rlNotificationParent.setElevation(position + 3);
        }

        String categoryId = listCategoryId.get(position);
        String catName = dbHelper.getCategoryName(categoryId);
        holder.tvTitle.setText(catName);


        // The status must be non-null, as equalsIgnoreCase is called on it; any value other than
        // active or snooze is shown and recorded as inactive.
        String notificationStatus = dbHelper.getNotificationStatus(categoryId);
        if (notificationStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status))) {
            holder.ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_notification_active));
            mMap.put(listCategoryId.get(position), context.getString(R.string.active_alarm_status));
        } else if(notificationStatus.equalsIgnoreCase(context.getString(R.string.snooze_alarm_status))){
            holder.ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_snooze_dummy));
            mMap.put(listCategoryId.get(position), context.getString(R.string.snooze_alarm_status));
        }
        else{
            holder.ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bell_empty));
            mMap.put(listCategoryId.get(position), context.getString(R.string.inactive_alarm_status));
        }


        if (Preference.getBoolean("theme", context)) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }

    }

    @Override
    public int getItemCount() {
        return listCategoryId.size();
    }


    @Override
    public int getItemViewType(int position) {
        // With one category, position 0 equals size - 1, so that only row uses the footer layout;
        // an empty list asks for no types.
        if (position != (listCategoryId.size() - 1)) {
            return TYPE_ITEM;
        }
        return TYPE_LAST;
    }

    /**
     * The returned list holds mMap once, the shared map that reflects all later changes.
     */
    public ArrayList<HashMap<String, String>> getUpdatedNotificationStatusList() {

        if (mMap == null || mList == null) {
            FoloLog.e(TAG, "mapNotificationDebug, mMap or mList is null  ");
            return null;
        }
        // The same mList is cleared and refilled on each call, so a list returned earlier changes
        // with it.
        mList.clear();
        mList.add(mMap);
        return mList;

    }


    /**
     * Inner class, so each holder reads the adapter's list, database helper, context and mMap
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView
                tvTitle;
        ImageView
                ivNotification;
        RelativeLayout
                rlNotificationParent;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.settings_category_title);
            ivNotification = itemView.findViewById(R.id.settings_category_icon);
            rlNotificationParent = itemView.findViewById(R.id.rl_profile_notification_parent);

            // Only the icon responds to taps; the rest of the row has no listener here.
            ivNotification.setOnClickListener(this);

        }

        /**
         * A tap cycles active to snooze, snooze to inactive, and anything else to active. Each
         * step writes the database (a snooze with its end time), the icon and mMap together. The
         * status is read with getCategoryNotificationStatus, not the getNotificationStatus used
         * when binding.
         */
        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            FoloLog.d(TAG, "notificationDebug, clicked item position : " + pos);
            // A row being removed or rebound has no position; the tap is dropped.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The adapter position indexes listCategoryId directly, as in binding.
            String categoryId = listCategoryId.get(pos);

            String notificationStatus = dbHelper.getCategoryNotificationStatus(categoryId);
            FoloLog.d(TAG, "notificationDebug, notificationStatus : " + notificationStatus);
            // The theme preference is sent to the settings row as "1" or "0" alongside the new
            // status.
            String accessibility = Preference.getBoolean("theme", context) ? "1" : "0";
            if (notificationStatus.equalsIgnoreCase(context.getString(R.string.active_alarm_status))) {

                // A snooze lasts a week from now; its end time is sent with the settings.
                dbHelper.updateUserSettingsTable(categoryId, context.getString(R.string.snooze_alarm_status), accessibility, 0,
                        "" + DateHelper.getDateWithDiffOfDays(7, new Date()).getTime());
                ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_snooze_dummy));
                mMap.put(categoryId, context.getString(R.string.snooze_alarm_status));
            }
            else if (notificationStatus.equalsIgnoreCase(context.getString(R.string.snooze_alarm_status))) {

                // Leaving snooze clears the end time by writing "0".
                dbHelper.updateUserSettingsTable(categoryId, context.getString(R.string.inactive_alarm_status), accessibility, 0, "0");
                ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bell_empty));
                mMap.put(categoryId, context.getString(R.string.inactive_alarm_status));
            }
            else
            {
                // Turning on goes through a separate status update that writes no accessibility
                // flag or end time.
                dbHelper.updateCategoryNotificationStatus(categoryId, context.getString(R.string.active_alarm_status));
                ivNotification.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_notification_active));
                mMap.put(categoryId, context.getString(R.string.active_alarm_status));
            }


        }
    }

}
