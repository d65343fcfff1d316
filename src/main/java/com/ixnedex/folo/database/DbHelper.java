/*
 * Keeps the app's local data in one SQLite database: categories, cards, grade and school name
 * lists, a per-date card timestamp, per-category user settings (notification status,
 * accessibility, snooze), scheduled card alarms and favourite TV series. The helper builds all
 * eight tables in onCreate, and onUpgrade drops and rebuilds them, so any version change discards
 * every stored row. Each public method opens the database itself, runs a parameterised query or
 * write, and maps cursor rows onto CategoryResultData, GetCardsResultData, AlarmList or
 * TvSeriesData. Several category reads are limited to the login token read from Preference at call
 * time, while category inserts stamp the token captured when the helper was built. Most writes use
 * CONFLICT_REPLACE against a UNIQUE text id column, so writing the same id again replaces the
 * earlier row instead of adding a second one.
 */
package com.ixnedex.folo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.AddCategoryActivity;
import com.ixnedex.folo.apiResponseClasses.CategoryResultData;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.utils.AlarmList;
import com.ixnedex.folo.utils.DateHelper;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;
import com.ixnedex.folo.utils.TvSeriesData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The database file is opened lazily by the first getReadableDatabase or getWritableDatabase call
 * in any method below, not by the constructor; onCreate or onUpgrade run at that first open when
 * the file is new or its stored version differs from DATABASE_VERSION.
 */
public class DbHelper extends SQLiteOpenHelper {

    private final String TAG = DbHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "folo.db";
    /**
     * Raising this number makes the next open run onUpgrade, which has no step-by-step migration
     * and simply drops every table, so existing installs lose all local rows, grade and school
     * lists included, and start again from an empty schema.
     */
    private static final int DATABASE_VERSION = 20;           // If you adjust the schema, increment the database version

    /**
     * User Categories Table
     */
    private static final String CATEGORY_TABLE = "categoryTable";
    /**
     * Autoincrement row key; no method reads it, and category lookups go through CATEGORY_ID,
     * CATEGORY_STANDARD_ID or CATEGORY_CODE instead.
     */
    private static final String CATEGORY_COLUMN_ID = "categoryColumnId";
    /**
     * Declared NOT NULL UNIQUE, so it is the conflict key for insertCategoryData's replace and
     * holds at most one row per id across all users.
     */
    private static final String CATEGORY_ID = "categoryID";
    private static final String CATEGORY_NAME = "categoryName";
    /**
     * Receives the colour at insert time and is the only colour changed afterwards, by
     * updateCategoryColorForCategory.
     */
    private static final String CATEGORY_BACKGROUND_COLOR = "categoryBackgroundColor";
    /**
     * Written with the same value as CATEGORY_BACKGROUND_COLOR on insert and never updated, so it
     * keeps the inserted colour after the background colour has been changed.
     */
    private static final String CATEGORY_REAL_BACKGROUND_COLOR = "categoryRealBackgroundColor";
    private static final String CATEGORY_CODE = "categoryCode";
    private static final String CATEGORY_FONT_COLOR = "categoryFontColor";
    /**
     * Queries in this class look for the values "userCategory", "standard" and "openCard" in this
     * column.
     */
    private static final String CATEGORY_TYPE = "categoryType";
    /**
     * Read filters compare it with "active" or "inactive"; updateCategoryStatus writes whatever
     * string it is given.
     */
    private static final String CATEGORY_STATUS = "categoryStatus";
    private static final String CATEGORY_TEXT = "categoryText";
    /**
     * Compared by exact string in getAllUserCategories, by text BETWEEN in clearUserCategoryTable,
     * and reduced to day and month through DateHelper in getOpenCardCategoryData.
     */
    private static final String CATEGORY_DATE = "categoryDate";
    /**
     * Stored as text but sorted with CAST AS INTEGER, so positions "2", "9", "10" come out in that
     * order instead of the text order "10", "2", "9".
     */
    private static final String CATEGORY_POSITION = "categoryPosition";
    /**
     * Holds the login token; the token-scoped reads return only rows whose value equals the token
     * stored in Preference at the moment of the query.
     */
    private static final String CATEGORY_USER = "categoryUser";
    /**
     * Not UNIQUE, unlike CATEGORY_ID, so several rows may share one value.
     */
    private static final String CATEGORY_STANDARD_ID = "categoryStandardID";
    private static final String CATEGORY_BG_IMAGE = "categoryBgImage";
    private static final String CATEGORY_IMAGE_URL = "categoryImageUrl";
    private static final String CATEGORY_SHARE_URL = "categoryShareUrl";

    /**
     * Grade Table
     */
    private static final String GRADE_TABLE = "gradeTable";
    private static final String GRADE_COLUMN_ID = "gradeColumnId";
    /**
     * UNIQUE key that makes insertInToGradeTable replace a grade with the same id instead of
     * duplicating it.
     */
    private static final String GRADE_ID = "gradeId";
    private static final String GRADE_NAME = "gradeName";

    /**
     * School Table
     */
    private static final String SCHOOL_TABLE = "schoolTable";
    private static final String SCHOOL_COLUMN_ID = "schoolColumnId";
    /**
     * UNIQUE key that makes insertInToSchoolTable replace a school with the same id.
     */
    private static final String SCHOOL_ID = "schoolId";
    private static final String SCHOOL_NAME = "schoolName";
    private static final String SCHOOL_ADDRESS = "schoolAddress";
    private static final String SCHOOL_CITY = "schoolCity";
    private static final String SCHOOL_PIN = "schoolPin";

    /**
     * Card Table
     */
    private static final String CARD_TABLE = "cardTable";
    private static final String CARD_COLUMN_ID = "cardColumnId";
    /**
     * UNIQUE key for card replace-on-insert, and the match column for deleteCard,
     * updateIntoCardTable and the single-card lookups.
     */
    private static final String CARD_ID = "cardId";
    /**
     * Holds the TV series id of a card; getFavouriteContentSeriesId reads it so a card can be
     * matched to a row of the favourite series table.
     */
    private static final String CARD_SERIES_ID = "cardSeriesId";
    /**
     * Every card query that is limited to a category filters on this column, whether its argument
     * is named categoryId or categoryCode, so callers must pass the value that was stored here on
     * insert.
     */
    private static final String CARD_CATEGORY_ID = "cardCategoryId";
    private static final String CARD_CATEGORY_CODE = "cardCategoryCode";
    private static final String CARD_CARD_TITLE = "cardTitle";
    private static final String CARD_TEXT = "cardText";
    private static final String CARD_IMAGE_URL = "cardImageUrl";
    private static final String CARD_VIDEO_URL = "cardVideoUrl";
    /**
     * Matched as an exact string in getCategoryData, parsed to a Date in the countdown and adv
     * range checks, cut to day and month in the birthday lookups, and compared with the empty
     * string in getDnfNoDateCategoryData.
     */
    private static final String CARD_SCHEDULE_DATE = "cardScheduleDate";
    private static final String CARD_SCHEDULE_TIME = "cardScheduleTime";
    private static final String CARD_SUBTITLE = "cardSubTitle";
    private static final String CARD_START_TIME = "cardStartTime";
    private static final String CARD_END_TIME = "cardEndTime";
    private static final String CARD_UPDATED_AT = "cardUpdatedAt";
    private static final String CARD_CREATED_AT = "cardCreatedAt";
    private static final String CARD_REPEAT = "cardRepeat";
    /**
     * The column name reads "cardRepeatedDays"; the weekly queries require an exact string match
     * between it and the day id they are given.
     */
    private static final String CARD_REPEATED_DAY_ID = "cardRepeatedDays";
    private static final String CARD_DATE = "cardDate";
    private static final String CARD_ICON = "cardIcon";
    /**
     * End of the inclusive date window used by the countdown and adv queries; a countdown row
     * whose expiry is empty is left out.
     */
    private static final String CARD_EXPIRY_DATE = "cardExpiryDate";
    private static final String CARD_REPEAT_DAY = "cardRepeatDay";
    /**
     * Returned to callers through setAlarm on the result objects; getDontForgetCardAlarmStatus
     * reads it for a single card id.
     */
    private static final String CARD_ALARM_STATUS = "cardAlarmStatus";
    private static final String CARD_BG_IMAGE = "cardBgImage";
    /**
     * INTEGER epoch milliseconds; the time-ordered queries sort by it and compare it with
     * System.currentTimeMillis to find upcoming cards.
     */
    private static final String CARD_CARD_START_TIME_IN_MILLIS = "cardStartTimeInMillis";
    /**
     * INTEGER flag; the boolean put on insert is stored as 1 or 0, and readers treat exactly 1 as
     * a celebrity card.
     */
    private static final String IS_CELEBRITY_CARD = "isCelebrityCard";

    //card Timestamp Table
    private static final String CARD_TIMESTAMP_TABLE = "cardTimestampTable";
    /**
     * Autoincrement key; the date column below is the one that identifies a row.
     */
    private static final String CARD_TIMESTAMP_COLUMN_ID = "cardTimestampColumnId";
    /**
     * UNIQUE, so the table holds one timestamp per date string and a second insert for the same
     * date replaces the first.
     */
    private static final String CARD_TIMESTAMP_DATE = "cardTimestampDate";
    /**
     * Text that getCardTimestampForDate passes to DateHelper.convertTimestampStringIntoDates; an
     * empty value reads back as no timestamp.
     */
    private static final String CARD_TIMESTAMP_TIME = "cardTimestampTime";

    /**
     * User Settings Table (Table for accessibility, notification status and category snooze)
     */
    private static final String USER_SETTINGS_TABLE = "userSettingsTable";
    /**
     * Autoincrement key; each settings row is found through its category id instead.
     */
    private static final String USER_SETTINGS_TABLE_ID = "userSettingsTableId";
    /**
     * UNIQUE, giving one settings row per category; it is the replace key for
     * insertIntoUserSettingsTable and the match key for every settings read and update.
     */
    private static final String USER_SETTINGS_CATEGORY_ID = "userSettingsCategoryId";
    private static final String USER_SETTINGS_NOTIFICATION_STATUS = "userSettingsNotificationStatus";
    private static final String USER_SETTINGS_ACCESSIBILITY = "userSettingsAccessibility";

    //Alarm Table
    private static final String ALARM_TABLE = "alarmTable";
    /**
     * Autoincrement key; alarms are found by card id, never by this value.
     */
    private static final String ALARM_TABLE_ID = "alarmTableId";
    /**
     * UNIQUE, so a card has at most one alarm row and a new alarm for the same card replaces the
     * old one.
     */
    private static final String ALARM_CARD_ID = "alarmTableCardId";
    /**
     * Stored as TEXT even though it is named a request code, and getAlarmUniqueCode hands it back
     * as a String.
     */
    private static final String ALARM_REQUEST_CODE = "alarmTableRequestCode";
    private static final String ALARM_CATEGORY_CODE = "alarmTableCategoryCode";
    private static final String ALARM_CATEGORY_ID = "alamTableCategoryId";
    private static final String ALARM_TIME = "alarmTableNotificationTime";
    private static final String ALARM_TITLE = "alarmTitle";
    private static final String ALARM_TEXT = "alarmText";

    //Category Snooze
    private static final String CATEGORY_SNOOZE_REQUEST_CODE = "categorySnoozeRequestCode";
    /**
     * Written by both insertIntoUserSettingsTable and updateUserSettingsTable and read back as
     * text by getCategorySnoozeAlarmTime.
     */
    private static final String CATEGORY_SNOOZE_TRIGGER_TIME = "categorySnoozeTriggerTime";

    /**
     * Declared as a constant and run from onCreate, so it is rebuilt whenever onUpgrade recreates
     * the schema.
     */
    private static final String CREATE_ALARM_TABLE =
            "CREATE TABLE " + ALARM_TABLE + " ( " +
                    ALARM_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ALARM_CARD_ID + " TEXT NOT NULL UNIQUE, " +
                    ALARM_REQUEST_CODE + " TEXT, " +
                    ALARM_CATEGORY_CODE + " TEXT, " +
                    ALARM_CATEGORY_ID + " TEXT, " +
                    ALARM_TIME + " TEXT, " +
                    ALARM_TITLE + " TEXT, " +
                    ALARM_TEXT + " TEXT) ";


    /**
     * School rows hold only flat text columns and are filled by insertInToSchoolTable.
     */
    private static final String CREATE_SCHOOL_TABLE =
            "CREATE TABLE " + SCHOOL_TABLE + " ( " +
                    SCHOOL_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SCHOOL_ID + " TEXT NOT NULL UNIQUE, " +
                    SCHOOL_NAME + " TEXT, " +
                    SCHOOL_ADDRESS + " TEXT, " +
                    SCHOOL_CITY + " TEXT, " +
                    SCHOOL_PIN + " TEXT )";

    /**
     * Includes the two category snooze columns declared above, so the snooze state of a category
     * shares a row with its notification status and accessibility.
     */
    private static final String CREATE_USER_SETTINGS_TABLE =
            "CREATE TABLE " + USER_SETTINGS_TABLE + " ( " +
                    USER_SETTINGS_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    USER_SETTINGS_CATEGORY_ID + " TEXT NOT NULL UNIQUE, " +
                    USER_SETTINGS_NOTIFICATION_STATUS + " TEXT, " +
                    CATEGORY_SNOOZE_REQUEST_CODE + " INTEGER, " +
                    CATEGORY_SNOOZE_TRIGGER_TIME + " TEXT, " +
                    USER_SETTINGS_ACCESSIBILITY + " TEXT)";


    //Favourite Content table
    private static final String TV_FAVOURITE_CONTENT_TABLE = "tvFavouriteContentTable";
    /**
     * Autoincrement key; favourites are looked up by series id.
     */
    private static final String TV_FAVOURITE_CONTENT_TABLE_ID = "tvFavouriteContentTableId";
    /**
     * UNIQUE, so saving a series again replaces its previous row, name, status and background
     * included.
     */
    private static final String TV_FAVOURITE_CONTENT_SERIES_ID = "tvFavouriteContentSeriesId";
    private static final String TV_FAVOURITE_CONTENT_SERIES_NAME = "tvFavouriteContentSeriesName";
    private static final String TV_FAVOURITE_CONTENT_SERIES_STATUS = "tvFavouriteContentSeriesStatus";
    private static final String TV_FAVOURITE_CONTENT_SERIES_BACKGROUND = "tvFavouriteContentSeriesBackground";

    /**
     * The favourite series table is ordered by name with COLLATE NOCASE at read time; the schema
     * itself adds no index or ordering.
     */
    private static final String CREATE_TV_FAVOURITE_CONTENT_TABLE =
            "CREATE TABLE " + TV_FAVOURITE_CONTENT_TABLE + " ( " +
                    TV_FAVOURITE_CONTENT_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TV_FAVOURITE_CONTENT_SERIES_ID + " TEXT NOT NULL UNIQUE, " +
                    TV_FAVOURITE_CONTENT_SERIES_NAME + " TEXT, " +
                    TV_FAVOURITE_CONTENT_SERIES_BACKGROUND + " TEXT, " +
                    TV_FAVOURITE_CONTENT_SERIES_STATUS + " TEXT) ";

    /**
     * Used to read the login token from Preference on each scoped query and to resolve category
     * code strings from resources in getCategoryTitles.
     */
    private Context context;
    /**
     * Captured once in the constructor and stamped on every category insert, so inserted rows
     * match the token-scoped reads only while Preference still holds this same token.
     */
    private String userToken;

    public DbHelper(Context context) {
        // A null cursor factory gives the default cursors; the name and version decide which file
        // opens and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Reads the same "loginToken" key that the scoped category queries read again at call
        // time.
        userToken = Preference.getString("loginToken", context);
    }

    /**
     * Runs inside the open transaction when the database file is first created, and again from
     * onUpgrade after every table has been dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        // CATEGORY_ID is NOT NULL UNIQUE, so inserting a category without an id fails and a
        // repeated id triggers replacement.
        db.execSQL("create table " + CATEGORY_TABLE + "(" + CATEGORY_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CATEGORY_ID + " text NOT NULL UNIQUE , " +
                CATEGORY_NAME + " text, " +
                CATEGORY_BACKGROUND_COLOR + " text, " +
                CATEGORY_CODE + " text, " +
                CATEGORY_TYPE + " text, " +
                CATEGORY_STATUS + " text, " +
                CATEGORY_FONT_COLOR + " text, " +
                CATEGORY_TEXT + " text, " +
                CATEGORY_DATE + " text, " +
                CATEGORY_POSITION + " text, " +
                CATEGORY_REAL_BACKGROUND_COLOR + " text, " +
                CATEGORY_USER + " text, " +
                CATEGORY_STANDARD_ID + " text, " +
                CATEGORY_IMAGE_URL + " text, " +
                CATEGORY_SHARE_URL + " text, " +
                CATEGORY_BG_IMAGE + " text);");

        String CREATE_GRADE_TABLE =
                "CREATE TABLE " + GRADE_TABLE + " ( " +
                        GRADE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        GRADE_ID + " TEXT NOT NULL UNIQUE, " +
                        GRADE_NAME + " TEXT )";

        // The tables declare no foreign keys to one another, so the order of these CREATE
        // statements has no effect on the result.
        db.execSQL(CREATE_GRADE_TABLE);
        db.execSQL(CREATE_SCHOOL_TABLE);
        String CREATE_CARD_TABLE =
                "CREATE TABLE " + CARD_TABLE + " ( " +
                        CARD_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        CARD_ID + " TEXT NOT NULL UNIQUE, " +
                        CARD_SERIES_ID + " TEXT, " +
                        CARD_CATEGORY_ID + " TEXT, " +
                        CARD_CATEGORY_CODE + " TEXT, " +
                        CARD_CARD_TITLE + " TEXT, " +
                        CARD_TEXT + " TEXT, " +
                        CARD_IMAGE_URL + " TEXT, " +
                        CARD_VIDEO_URL + " TEXT, " +
                        CARD_SCHEDULE_TIME + " TEXT, " +
                        CARD_SCHEDULE_DATE + " TEXT, " +
                        CARD_SUBTITLE + " TEXT, " +
                        CARD_START_TIME + " TEXT, " +
                        CARD_END_TIME + " TEXT, " +
                        CARD_UPDATED_AT + " TEXT, " +
                        CARD_CREATED_AT + " TEXT, " +
                        CARD_REPEAT + " TEXT, " +
                        CARD_REPEATED_DAY_ID + " TEXT, " +
                        CARD_DATE + " TEXT, " +
                        CARD_ICON + " TEXT, " +
                        CARD_EXPIRY_DATE + " TEXT, " +
                        CARD_REPEAT_DAY + " TEXT, " +
                        CARD_ALARM_STATUS + " TEXT, " +
                        CARD_BG_IMAGE + " TEXT, " +
                        IS_CELEBRITY_CARD + " INTEGER, " +
                        CARD_CARD_START_TIME_IN_MILLIS + " INTEGER )";

        // Card columns are all TEXT apart from the celebrity flag and the start time in
        // milliseconds, which are INTEGER so they can be compared and sorted numerically.
        db.execSQL(CREATE_CARD_TABLE);

        String CREATE_CARD_TIMESTAMP_TABLE =
                "CREATE TABLE " + CARD_TIMESTAMP_TABLE + " ( " +
                        CARD_TIMESTAMP_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        CARD_TIMESTAMP_DATE + " TEXT NOT NULL UNIQUE, " +
                        CARD_TIMESTAMP_TIME + " TEXT )";

        // The timestamp table holds its date as a UNIQUE text column, giving one stored time per
        // date string.
        db.execSQL(CREATE_CARD_TIMESTAMP_TABLE);
        db.execSQL(CREATE_USER_SETTINGS_TABLE);
        db.execSQL(CREATE_ALARM_TABLE);
        // After this last statement all eight tables exist empty; no rows are seeded here.
        db.execSQL(CREATE_TV_FAVOURITE_CONTENT_TABLE);

    }

    /**
     * Both version arguments are ignored: every upgrade, whatever versions it spans, drops all
     * eight tables and rebuilds the schema from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drops succeed even when an older schema lacks one of these tables.
        String DROP_QUERY = "DROP TABLE IF EXISTS ";
        String DROP_GRADE_TABLE = DROP_QUERY + GRADE_TABLE;
        String DROP_SCHOOL_TABLE = DROP_QUERY + SCHOOL_TABLE;
        String DROP_CARD_TABLE = DROP_QUERY + CARD_TABLE;
        String DROP_CATEGORY_TABLE = DROP_QUERY + CATEGORY_TABLE;
        String DROP_CARD_TIMESTAMP_TABLE = DROP_QUERY + CARD_TIMESTAMP_TABLE;
        String DROP_USER_SETTINGS_TABLE = DROP_QUERY + USER_SETTINGS_TABLE;
        String DROP_ALARM_TABLE = DROP_QUERY + ALARM_TABLE;
        String DROP_TV_FAVOURITE_CONTENT_TABLE = DROP_QUERY + TV_FAVOURITE_CONTENT_TABLE;
        db.execSQL(DROP_CATEGORY_TABLE);
        db.execSQL(DROP_GRADE_TABLE);
        db.execSQL(DROP_SCHOOL_TABLE);
        db.execSQL(DROP_CARD_TABLE);
        db.execSQL(DROP_CARD_TIMESTAMP_TABLE);
        db.execSQL(DROP_USER_SETTINGS_TABLE);
        db.execSQL(DROP_ALARM_TABLE);
        db.execSQL(DROP_TV_FAVOURITE_CONTENT_TABLE);
        // Rebuilds the tables on the same db handle inside the upgrade transaction, so the
        // database comes back at the new version with empty tables.
        onCreate(db);
    }

    /**
     * Upsert keyed on categoryId: with CONFLICT_REPLACE SQLite deletes the row that holds the same
     * id and inserts a new one, so the row gets a new autoincrement column id and every column
     * takes the values passed here.
     */
    public void insertCategoryData(String categoryId, String categoryName, String categoryColor, String categoryCode, String categoryFontColor,
                                   String categoryType, String categoryStatus, String categoryPosition
            , String categoryText, String categoryDate, String standardID, String bgImage, String imageUrl, String shareUrl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY_ID, categoryId);
        contentValues.put(CATEGORY_NAME, categoryName);
        FoloLog.e(TAG, "insertCategoryData categoryColor is : " + categoryColor);
        contentValues.put(CATEGORY_BACKGROUND_COLOR, categoryColor);
        // The real background colour starts equal to the background colour; only the background
        // colour can be changed afterwards, so this column keeps the original.
        contentValues.put(CATEGORY_REAL_BACKGROUND_COLOR, categoryColor);
        contentValues.put(CATEGORY_CODE, categoryCode);
        contentValues.put(CATEGORY_FONT_COLOR, categoryFontColor);
        // Stamps the token captured at construction, not a fresh Preference read.
        contentValues.put(CATEGORY_USER, userToken);
        contentValues.put(CATEGORY_TYPE, categoryType);
        contentValues.put(CATEGORY_STATUS, categoryStatus);
        contentValues.put(CATEGORY_POSITION, categoryPosition);
        contentValues.put(CATEGORY_TEXT, categoryText);
        contentValues.put(CATEGORY_DATE, categoryDate);
        contentValues.put(CATEGORY_STANDARD_ID, standardID);
        contentValues.put(CATEGORY_BG_IMAGE, bgImage);
        contentValues.put(CATEGORY_IMAGE_URL, imageUrl);
        contentValues.put(CATEGORY_SHARE_URL, shareUrl);

        // The returned row id (or -1 on failure) is discarded, so a failed insert leaves no trace
        // beyond SQLite's own logging.
        db.insertWithOnConflict(CATEGORY_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the category with this id for the current token, or null when none matches; since
     * CATEGORY_ID is UNIQUE at most one row can match, and only id, name, the two colours, code,
     * font colour, type and status are filled in.
     */
    public CategoryResultData getCategoriesDataById(String catId) {
        CategoryResultData categoryResultData = null;
        SQLiteDatabase db = this.getReadableDatabase();
        FoloLog.e(TAG, " getCategoriesDataById, catId is: " + catId);
        String where = CATEGORY_USER + "=? AND " + CATEGORY_ID + " =? ";
        // Token read from Preference now, so the lookup follows the currently stored login even if
        // the helper was built under an earlier one.
        String[] whereArgs = {Preference.getString("loginToken", context), catId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getCategoriesDataById, cursor count is: " + cursor.getCount());
            // When several rows are returned each iteration replaces the object, so the last row
            // read is the one returned.
            while (cursor.moveToNext()) {
                categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));

            }
            cursor.close();
        }

        return categoryResultData;
    }

    /**
     * Like getCategoriesDataById but keyed on the standard id, which is not UNIQUE; with several
     * matches and no ORDER BY, the result is the last row in the cursor's order.
     */
    public CategoryResultData getCategoriesDataByStandardId(String standardId) {
        CategoryResultData categoryResultData = null;
        SQLiteDatabase db = this.getReadableDatabase();
        FoloLog.e(TAG, " getCategoriesDataById, standardId is: " + standardId);
        String where = CATEGORY_USER + "=? AND " + CATEGORY_STANDARD_ID + " =? ";
        String[] whereArgs = {Preference.getString("loginToken", context), standardId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getCategoriesDataById, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));

            }
            cursor.close();
        }

        return categoryResultData;
    }

    /**
     * All categories of the current token, in no defined order; returns an empty list, not null,
     * when none exist.
     */
    public ArrayList<CategoryResultData> getAllCategories() {
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=?";
        String[] whereArgs = {Preference.getString("loginToken", context)};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getAllCategories, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultDataArrayList.add(categoryResultData);
            }
            cursor.close();
        }

        FoloLog.d(TAG, "getAllCategories categoryResultDataArrayList size  is: " + categoryResultDataArrayList.size());
        return categoryResultDataArrayList;
    }

    /**
     * User-created categories of the current token whose stored date equals selectedDate exactly,
     * as strings, sorted by numeric position; text, background image and date are filled, but not
     * the real background colour.
     */
    public ArrayList<CategoryResultData> getAllUserCategories(String selectedDate) {
        FoloLog.d(TAG, "addCategoryCardDebug, DB selectedDate : " + selectedDate);
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? AND " + CATEGORY_DATE + "=?";
        // The date must be in the same string form as CATEGORY_DATE, because the comparison is
        // textual and no date parsing happens here.
        String[] whereArgs = {Preference.getString("loginToken", context), "userCategory", selectedDate};
        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, "getAllUserCategories, DB cursor count is: " + cursor.getCount() + " selected date " + selectedDate);
            while (cursor.moveToNext()) {
                CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultData.setCategoryText(cursor.getString(cursor.getColumnIndex(CATEGORY_TEXT)));
                categoryResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CATEGORY_BG_IMAGE)));
                categoryResultData.setCategoryDate(cursor.getString(cursor.getColumnIndex(CATEGORY_DATE)));

                categoryResultDataArrayList.add(categoryResultData);


            }
            cursor.close();
        }
        return categoryResultDataArrayList;
    }


    /**
     * Active standard categories of the current token, sorted by numeric position, with the
     * category date filled in; the boolean argument does not change the query or the result.
     */
    public ArrayList<CategoryResultData> getActiveStandardCategories(boolean addAdminCards) {
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? AND " + CATEGORY_STATUS + " =? ";
        String[] whereArgs = {Preference.getString("loginToken", context), "standard", "active"};
        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getAllCategories, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultData.setCategoryDate(cursor.getString(cursor.getColumnIndex(CATEGORY_DATE)));

                categoryResultDataArrayList.add(categoryResultData);
            }
            cursor.close();
        }

        FoloLog.d(TAG, "getActiveStandardCategories categoryResultDataArrayList size  is: " + categoryResultDataArrayList.size());
        return categoryResultDataArrayList;
    }

    /**
     * Changes only the status of the row with this id, for whichever user owns it; with one UNIQUE
     * id at most one row changes.
     */
    public void updateCategoryStatus(String categoryId, String status) {
        // The readable handle is used for a write here; SQLiteOpenHelper normally returns the same
        // writable database from both getters.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY_STATUS, status);
        String where = CATEGORY_ID + " =?";
        String[] whereArgs = {categoryId};
        // CONFLICT_REPLACE matters only if the update breaks a uniqueness rule; status is not
        // unique, so this acts as a plain update, and an unknown id changes nothing.
        db.updateWithOnConflict(CATEGORY_TABLE, cv, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inactive standard categories of the current token, sorted by numeric position, with eight
     * fields filled.
     */
    public ArrayList<CategoryResultData> getInActiveStandardCategories() {
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? AND " + CATEGORY_STATUS + " =? ";
        String[] whereArgs = {Preference.getString("loginToken", context)
                , "standard", "inactive"};

        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getAllCategories, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultDataArrayList.add(categoryResultData);
            }
            cursor.close();
        }

        FoloLog.d(TAG, "getInActiveStandardCategories categoryResultDataArrayList size  is: " + categoryResultDataArrayList.size());
        return categoryResultDataArrayList;
    }

    /**
     * Counts every category row of every user and type, with no filter; returns 0 when the table
     * is empty.
     */
    public int getCategoryCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CATEGORY_TABLE, null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Stores one time string per date; writing the same date again replaces its previous time.
     */
    public void insertInToCardTimestampTable(String date, String time) {
        //Get the data repository in write mode...
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_TIMESTAMP_DATE, date);
        contentValues.put(CARD_TIMESTAMP_TIME, time);
        db.insertWithOnConflict(CARD_TIMESTAMP_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the parsed timestamp for the date, or null when no row exists or its stored time is
     * the empty string.
     */
    public Date getCardTimestampForDate(String date) {
        Date timestamp = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_TIMESTAMP_DATE + "=?";
        String[] whereArgs = {date};
        Cursor cursor = db.query(CARD_TIMESTAMP_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // With date UNIQUE there is at most one row, so the single moveToNext positions the
            // cursor on it.
            cursor.moveToNext();
            String timestampStr = cursor.getString(cursor.getColumnIndex(CARD_TIMESTAMP_TIME));
            if (!timestampStr.isEmpty())
                timestamp = DateHelper.convertTimestampStringIntoDates(timestampStr);

            cursor.close();
        }
        return timestamp;
    }

    /**
     * Grade with the same id replaces the existing row.
     */
    public void insertInToGradeTable(String id, String name) {
        //Get the data repository in write mode...
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(GRADE_ID, id);
        contentValues.put(GRADE_NAME, name);
        db.insertWithOnConflict(GRADE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * School with the same id replaces the existing row and all its columns.
     */
    public void insertInToSchoolTable(String id, String name, String address, String city, String pin) {
        //Get the data repository in write mode...
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SCHOOL_ID, id);
        contentValues.put(SCHOOL_NAME, name);
        contentValues.put(SCHOOL_ADDRESS, address);
        contentValues.put(SCHOOL_CITY, city);
        contentValues.put(SCHOOL_PIN, pin);
        db.insertWithOnConflict(SCHOOL_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Grade names with no ORDER BY, so they come in whatever order SQLite scans the table; empty
     * list when there are none.
     */
    public List<String> getGradeNamesList() {
        List<String> gradeList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(GRADE_TABLE, null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                gradeList.add(cursor.getString(cursor.getColumnIndex(GRADE_NAME)));
            }
            cursor.close();
        }

        return gradeList;
    }

    /**
     * School names, unsorted, for the same reason as the grade list; empty list when there are
     * none.
     */
    public List<String> getSchoolNameList() {
        List<String> schoolList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SCHOOL_TABLE, null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                schoolList.add(cursor.getString(cursor.getColumnIndex(SCHOOL_NAME)));
            }
            cursor.close();
        }

        return schoolList;
    }

    /**
     * Upsert of one card keyed on ID; the parameter named CATEGORY_ID hides the class constant of
     * the same name, so inside this method it is the value written to CARD_CATEGORY_ID, not a
     * column name.
     */
    public void insertIntoGetCardsTable(String ID, String CATEGORY_ID, String categoryCode, String CARD_TITLE, String mText, String IMAGE_URL, String VIDEO_URL, String SCHEDULE_TIME,
                                        String SCHEDULE_DATE, String SUBTITLE, String START_TIME, String END_TIME,
                                        String UPDATED_AT, String CREATED_AT, String REPEAT, String repeatDayId, String cardDate, String cardRepeatDay, String cardIcon,
                                        String expiryDate, String cardAlarmStatus, String bgImage, long cardTimeInMillis, boolean isCelebrityCard, String seriesId) {

        FoloLog.e(TAG, "insertIntoGetCardsTable category id is : " + CATEGORY_ID);
        FoloLog.e(TAG, "insertIntoGetCardsTable categoryCode is : " + categoryCode);
        FoloLog.e(TAG, "insertIntoGetCardsTable seriesId is : " + seriesId);

        //Get the data repository in write mode...
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_ID, ID);
        contentValues.put(CARD_CATEGORY_ID, CATEGORY_ID);
        contentValues.put(CARD_CATEGORY_CODE, categoryCode);
        contentValues.put(CARD_CARD_TITLE, CARD_TITLE);
        contentValues.put(CARD_TEXT, mText);
        contentValues.put(CARD_IMAGE_URL, IMAGE_URL);
        contentValues.put(CARD_VIDEO_URL, VIDEO_URL);
        contentValues.put(CARD_SCHEDULE_TIME, SCHEDULE_TIME);
        contentValues.put(CARD_SCHEDULE_DATE, SCHEDULE_DATE);
        contentValues.put(CARD_SUBTITLE, SUBTITLE);
        contentValues.put(CARD_START_TIME, START_TIME);
        contentValues.put(CARD_END_TIME, END_TIME);
        contentValues.put(CARD_UPDATED_AT, UPDATED_AT);
        contentValues.put(CARD_CREATED_AT, CREATED_AT);
        contentValues.put(CARD_REPEAT, REPEAT);
        contentValues.put(CARD_REPEATED_DAY_ID, repeatDayId);
        contentValues.put(CARD_DATE, cardDate);
        contentValues.put(CARD_REPEAT_DAY, cardRepeatDay);
        contentValues.put(CARD_ICON, cardIcon);
        contentValues.put(CARD_EXPIRY_DATE, expiryDate);
        contentValues.put(CARD_ALARM_STATUS, cardAlarmStatus);
        contentValues.put(CARD_BG_IMAGE, bgImage);
        // Stored in the INTEGER millis column that the time-ordered queries sort on and compare
        // with the current time.
        contentValues.put(CARD_CARD_START_TIME_IN_MILLIS, cardTimeInMillis);
        // The boolean is stored as 1 or 0, which the birthday readers turn back into a flag by
        // testing for 1.
        contentValues.put(IS_CELEBRITY_CARD, isCelebrityCard);
        contentValues.put(CARD_SERIES_ID, seriesId);

        // CONFLICT_REPLACE deletes any card with the same CARD_ID before inserting; -1 means the
        // insert failed and is only logged.
        long result = db.insertWithOnConflict(CARD_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        if (result != -1)
            FoloLog.d(TAG, "insertIntoGetCardsTable successfully");
        else
            FoloLog.e(TAG, "insertIntoGetCardsTable Failed");
    }

    /**
     * Cards whose category column equals categoryCode and whose repeated-day column equals date,
     * sorted by start time in milliseconds ascending; the alarm status and celebrity flag are not
     * copied into the results.
     */
    public List<GetCardsResultData> getWeeklyData(String date, String categoryCode) {
        FoloLog.d(TAG, "getWeeklyData day is :  " + date);
        FoloLog.d(TAG, "getWeeklyData categoryCode is :  " + categoryCode);
        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_REPEATED_DAY_ID + "=?";
        String[] whereArgs = {categoryCode, date};
        // CAST keeps the ordering numeric even if a value was stored as text, so 900000 sorts
        // before 1200000.
        String sort = "CAST (" + CARD_CARD_START_TIME_IN_MILLIS + " AS INTEGER ) ASC";

        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, "getWeeklyData cursor.getCount() is :  " + cursor.getCount());
            while (cursor.moveToNext()) {

                String repeatDaysStr = cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID));
                GetCardsResultData getCardsResultData = new GetCardsResultData();
                getCardsResultData.setRepeatedDayId(repeatDaysStr);

                getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                getCardsResultData.setScheduleDate(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)));
                getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                getCardsResultData.setExpiryDate(cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE)));
                getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));

                cardsResultDataList.add(getCardsResultData);
            }

            cursor.close();
        }
        return cardsResultDataList;
    }

    /**
     * Row count for the same filter as getWeeklyData, without loading the cards; 0 when none
     * match.
     */
    public int getCardWeeklyDataCount(String dayId, String categoryId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_REPEATED_DAY_ID + "=?";
        String[] whereArgs = {categoryId, dayId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Counts the cards of the category and day whose text is non-empty; for three matching cards
     * with texts "", "a" and "b" the result is 2.
     */
    public int getUnfinishedHomeworkCount(String dayId, String categoryId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_REPEATED_DAY_ID + "=?";
        String[] whereArgs = {categoryId, dayId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex(CARD_TEXT));
                if (!text.isEmpty()) {
                    count += 1;
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Removes the card row only; an alarm stored under the same card id stays in the alarm table
     * until deleteAlarmCard is called.
     */
    public void deleteCard(String cardId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        long deletedCount = db.delete(CARD_TABLE, where, whereArgs);

        FoloLog.d("database, deleteAnswers", "Value deleted: " + deletedCount);
    }

    /**
     * Removes every card row while keeping the table, so inserts can continue without recreating
     * anything.
     */
    public void deleteCardTable() {
        FoloLog.d(TAG, "bdayLogoutDebug, (dbDeleteCardTable), deletedCardTable called.... ");
        SQLiteDatabase db = this.getWritableDatabase();
        long deletedCount = db.delete(CARD_TABLE, null, null);
        FoloLog.d("database, deleteAnswers", "Value deleted: " + deletedCount);
    }

    /**
     * Clears cards, categories, card timestamps, user settings, alarms and TV favourites. Grade
     * and school rows are kept.
     */
    public void deleteAllTables() {
        // Deleting without a where clause empties these tables but keeps their schema, unlike
        // onUpgrade, which drops them.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CARD_TABLE, null, null);
        db.delete(CATEGORY_TABLE, null, null);
        db.delete(ALARM_TABLE, null, null);
        db.delete(TV_FAVOURITE_CONTENT_TABLE, null, null);
        db.delete(CARD_TIMESTAMP_TABLE, null, null);
        db.delete(USER_SETTINGS_TABLE, null, null);
    }

    /**
     * Loads every card of the category and keeps, in Java, those whose schedule-to-expiry window
     * contains selectedDate, with both ends included; the order is whatever SQLite returns.
     */
    public List<GetCardsResultData> getCountdownCategoryData(Date selectedDate, String categoryCode) {
        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {


                String expiryDate = cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE));

                // Cards with an empty expiry date are left out of the countdown list entirely.
                if (!expiryDate.isEmpty()) {
                    Date expiryDateObj = DateHelper.convertStringIntoDates(expiryDate);
                    String scheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                    Date scheduleDateObj = DateHelper.convertStringIntoDates(scheduleDate);

                    // With schedule day D1 and expiry day D5, D3 passes the after/before test, D1
                    // and D5 pass the equality tests, and D6 fails; equals compares exact
                    // milliseconds, so the ends match only when both Dates share the same time of
                    // day.
                    if ((selectedDate.after(scheduleDateObj) && selectedDate.before(expiryDateObj))
                            || selectedDate.equals(scheduleDateObj)
                            || selectedDate.equals(expiryDateObj)) {


                        GetCardsResultData getCardsResultData = new GetCardsResultData();
                        getCardsResultData.setRepeatedDayId(cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID)));
                        getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                        getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                        getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                        getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                        getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                        getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                        getCardsResultData.setScheduleDate(scheduleDate);
                        getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                        getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                        getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                        getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                        getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                        getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                        getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                        getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
                        getCardsResultData.setAlarm(cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS)));
                        getCardsResultData.setExpiryDate(expiryDate);

                        cardsResultDataList.add(getCardsResultData);
                    }
                }

            }

            cursor.close();
        }
        return cardsResultDataList;
    }

    /**
     * Cards of the category whose schedule date string equals date exactly, unsorted, with alarm
     * status filled but no celebrity flag.
     */
    public List<GetCardsResultData> getCategoryData(String date, String categoryId) {
        FoloLog.d(TAG, "getCategoryData date is :  " + date);
        FoloLog.d(TAG, "getCategoryData categoryCode is :  " + categoryId);

        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_SCHEDULE_DATE + "=?";
        String[] whereArgs = {categoryId, date};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, "getCategoryData cursor.getCount() is :  " + cursor.getCount());
            while (cursor.moveToNext()) {

                String repeatDaysStr = cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID));
                GetCardsResultData getCardsResultData = new GetCardsResultData();
                getCardsResultData.setRepeatedDayId(repeatDaysStr);

                getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                getCardsResultData.setScheduleDate(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)));
                getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                getCardsResultData.setExpiryDate(cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE)));
                getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
                getCardsResultData.setAlarm(cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS)));

                cardsResultDataList.add(getCardsResultData);
            }

            cursor.close();
        }

        return cardsResultDataList;
    }

    /**
     * Rewrites the card with this ID; card date, repeat day, celebrity flag and series id are not
     * in the values, so an update keeps their stored contents, and the CATEGORY_ID parameter hides
     * the class constant here too.
     */
    public void updateIntoCardTable(String ID, String CATEGORY_ID, String categoryCode, String CARD_TITLE, String mText, String IMAGE_URL, String VIDEO_URL, String SCHEDULE_TIME,
                                    String SCHEDULE_DATE, String SUBTITLE, String START_TIME, String END_TIME,
                                    String UPDATED_AT, String CREATED_AT, String REPEAT, String repeatDayId, String cardIcon,
                                    String expiryDate, String cardAlarmStatus, String bgImage, long startTimeInMillis) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_ID, ID);
        contentValues.put(CARD_CATEGORY_ID, CATEGORY_ID);
        contentValues.put(CARD_CATEGORY_CODE, categoryCode);
        contentValues.put(CARD_CARD_TITLE, CARD_TITLE);
        contentValues.put(CARD_TEXT, mText);
        contentValues.put(CARD_IMAGE_URL, IMAGE_URL);
        contentValues.put(CARD_VIDEO_URL, VIDEO_URL);
        contentValues.put(CARD_SCHEDULE_TIME, SCHEDULE_TIME);
        contentValues.put(CARD_SCHEDULE_DATE, SCHEDULE_DATE);
        contentValues.put(CARD_SUBTITLE, SUBTITLE);
        contentValues.put(CARD_START_TIME, START_TIME);
        contentValues.put(CARD_END_TIME, END_TIME);
        contentValues.put(CARD_UPDATED_AT, UPDATED_AT);
        contentValues.put(CARD_CREATED_AT, CREATED_AT);
        contentValues.put(CARD_REPEAT, REPEAT);
        contentValues.put(CARD_REPEATED_DAY_ID, repeatDayId);
        contentValues.put(CARD_ICON, cardIcon);
        contentValues.put(CARD_EXPIRY_DATE, expiryDate);
        contentValues.put(CARD_ALARM_STATUS, cardAlarmStatus);
        contentValues.put(CARD_BG_IMAGE, bgImage);
        contentValues.put(CARD_CARD_START_TIME_IN_MILLIS, startTimeInMillis);

        String whereClause = CARD_ID + "=?";
        // String concatenation turns a null ID into the text "null", so a null ID matches no real
        // card and the update changes nothing.
        String[] whereArgs = {ID + ""};

        // The affected row count is stored in result and not used further; an unknown ID changes
        // no row and adds none.
        long result = db.updateWithOnConflict(CARD_TABLE, contentValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Loads every card of the category and keeps those whose schedule date, reduced to day and
     * month by DateHelper, equals date ignoring case, so a card matches on the same day of every
     * year; date must already be in that day-and-month form.
     */
    public List<GetCardsResultData> getBirthdayCategoryData(String date, String categoryCode) {
        FoloLog.e(TAG, "callingDbMethod : date : " + date);
        FoloLog.d(TAG, "birthdayListDebug, getBirthdayCategoryData(), date : " + date);
        FoloLog.d(TAG, "mBirthdayDebug, getBirthdayCategoryData(), categoryCode is :  " + categoryCode);
        List<GetCardsResultData> birthdayCardDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                String repeatDaysStr = cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID));

                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                // A card with a null schedule date is skipped before formatting.
                if (mScheduleDate != null) {
                    String frmtdDate = DateHelper.getDateAndMonth(mScheduleDate);
                    if (frmtdDate.equalsIgnoreCase(date)) {
                        FoloLog.d(TAG, "birthdayListDebug, getBirthdayCategoryData(), frmtdDate (" + frmtdDate + ") = date (" + date + ")");
                        GetCardsResultData getCardsResultData = new GetCardsResultData();
                        getCardsResultData.setRepeatedDayId(repeatDaysStr);
                        getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                        getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                        getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                        getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                        getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                        getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                        getCardsResultData.setScheduleDate(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)));
                        getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                        getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                        getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                        getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                        getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                        getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                        getCardsResultData.setExpiryDate(cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE)));
                        getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                        getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
                        // Any value other than 1, including a NULL read as 0, is treated as not a
                        // celebrity card.
                        int celebCardCode = cursor.getInt(cursor.getColumnIndex(IS_CELEBRITY_CARD));
                        getCardsResultData.setCelebrityCard(celebCardCode == 1);
                        birthdayCardDataList.add(getCardsResultData);
                    }
                }
            }
            cursor.close();
        }
        FoloLog.d(TAG, "birthdayListDebug, before returning list, birthdayCardDataList.size : " + birthdayCardDataList.size());
        return birthdayCardDataList;
    }

    /**
     * Counts the cards that getBirthdayCategoryData would return for the same day-and-month string
     * and category, without building objects.
     */
    public int getBirthdayCardDataCount(String scheduleDate, String categoryCode) {
        FoloLog.d(TAG, "newBirthdayDebug, getBirthdayCardDataCount, scheduleDate : " + scheduleDate);
        FoloLog.d(TAG, "newBirthdayDebug, getBirthdayCardDataCount, categoryCode : " + categoryCode);
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (mScheduleDate != null) {
                    String formattedScheduleDate = DateHelper.getDateAndMonth(mScheduleDate);
                    FoloLog.d(TAG, "newBirthdayDebug, getBirthdayCardDataCount, formattedScheduleDate : " + formattedScheduleDate);
                    if (formattedScheduleDate.equalsIgnoreCase(scheduleDate)) {
                        count = count + 1;
                    }
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Replace-insert keyed on category id; the snooze request code is not among the values, so
     * when a row for the category already exists the replacement leaves that column NULL.
     */
    public void insertIntoUserSettingsTable(String categoryId, String categoryNotificationStatus, String accessibility, String triggerTime) {
        FoloLog.e(TAG, "11Debug, insertIntoUserSettingsTable called....");
        FoloLog.e(TAG, "11Debug, insertIntoUserSettingsTable, categoryId : " + categoryId);
        FoloLog.e(TAG, "11Debug, insertIntoUserSettingsTable, categoryNotificationStatus : " + categoryNotificationStatus);
        FoloLog.e(TAG, "11Debug, insertIntoUserSettingsTable, accessibility : " + accessibility);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_SETTINGS_CATEGORY_ID, categoryId);
        contentValues.put(USER_SETTINGS_NOTIFICATION_STATUS, categoryNotificationStatus);
        contentValues.put(USER_SETTINGS_ACCESSIBILITY, accessibility);
        contentValues.put(CATEGORY_SNOOZE_TRIGGER_TIME, triggerTime);

        db.insertWithOnConflict(USER_SETTINGS_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Total number of settings rows, one per category that has settings; the cursor is closed
     * whether or not it held rows.
     */
    public int getUserSettingsCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        if (cursor != null)
            cursor.close();
        FoloLog.d(TAG, "getUserSettingsCount , count is : " + count);
        return count;
    }

    /**
     * Returns a new object even when no category has this id, in which case name and code stay
     * unset; the lookup ignores the login token.
     */
    public CategoryResultData getCategoryDetails(String categoryId) {
        CategoryResultData data = new CategoryResultData();

        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            data.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
            data.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));

            cursor.close();
        }

        return data;
    }

    /**
     * Notification status of the category's settings row, or null when the category has no row,
     * unlike getCategoryNotificationStatus, which returns "" in that case.
     */
    public String getNotificationStatus(String categoryId) {
        FoloLog.d(TAG, "mCrashDebug, getNotificationStatus, categoryId : " + categoryId);
        String value;
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = USER_SETTINGS_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            value = cursor.getString(cursor.getColumnIndex(USER_SETTINGS_NOTIFICATION_STATUS));

            cursor.close();
        } else
            value = null;

        return value;

    }

    /**
     * Notification status for the category, or "" when there is no settings row or the query
     * throws; the finally block closes the cursor on every path, including after the early
     * returns.
     */
    public String getCategoryNotificationStatus(String categoryId) {
        String value = "";

        FoloLog.d(TAG, "notificationDebug, getCategoryNotificationStatus, categoryId : " + categoryId);
        SQLiteDatabase db = this.getReadableDatabase();
        String where = USER_SETTINGS_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(USER_SETTINGS_NOTIFICATION_STATUS));
                    cursor.close();
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Updates the status only when a settings row already exists for the category; otherwise
     * nothing is written, unlike updateUserSettingsTable, which inserts on a miss.
     */
    public void updateCategoryNotificationStatus(String categoryId, String notificationStatus) {
        FoloLog.d(TAG, "notificationDebug, updateCategoryNotificationStatus, categoryId : " + categoryId);
        FoloLog.d(TAG, "notificationDebug, updateCategoryNotificationStatus, notificationStatus : " + notificationStatus);

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(USER_SETTINGS_NOTIFICATION_STATUS, notificationStatus);
        String where = USER_SETTINGS_CATEGORY_ID + " =?";
        String[] whereArgs = {categoryId};
        // The category id column is UNIQUE but is not being changed, so CONFLICT_REPLACE never
        // applies and this acts as a plain update.
        db.updateWithOnConflict(USER_SETTINGS_TABLE, cv, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Stores the alarm for a card; the UNIQUE card id means a second alarm for the same card
     * replaces the first, together with its request code and time.
     */
    public void insertIntoAlarmTable(String cardId, String uniqueRequestCode,
                                     String categoryCode,
                                     String categoryId, String alarmTime, String alarmTitle,
                                     String alarmText) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ALARM_CARD_ID, cardId);
        contentValues.put(ALARM_REQUEST_CODE, uniqueRequestCode);
        contentValues.put(ALARM_CATEGORY_CODE, categoryCode);
        contentValues.put(ALARM_CATEGORY_ID, categoryId);
        contentValues.put(ALARM_TIME, alarmTime);
        contentValues.put(ALARM_TITLE, alarmTitle);
        contentValues.put(ALARM_TEXT, alarmText);

        db.insertWithOnConflict(ALARM_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Request code saved for the card's alarm, or "" when the card has no alarm row or the query
     * throws.
     */
    public String getAlarmUniqueCode(String cardId) {

        String value = "";

        FoloLog.d(TAG, "updateAlarmDebug, getAlarmUniqueCode, cardId : " + cardId);
        SQLiteDatabase db = this.getReadableDatabase();
        String where = ALARM_CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(ALARM_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(ALARM_REQUEST_CODE));
                    cursor.close();
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Removes the alarm row of this card; the card itself stays in the card table.
     */
    public void deleteAlarmCard(String cardId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ALARM_CARD_ID + "=?";
        String[] whereArgs = {cardId};
        db.delete(ALARM_TABLE, where, whereArgs);
    }

    /**
     * True only when an alarm row exists for the card; moveToNext returns true because the count
     * was already found to be above zero.
     */
    public boolean isAlarmAlreadyPresentForCard(String cardId) {
        boolean isPresent = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = ALARM_CARD_ID + "=?";
        String[] whereArgs = {cardId};

        Cursor cursor = db.query(ALARM_TABLE, null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isPresent = cursor.moveToNext();
            cursor.close();
        }

        return isPresent;
    }

    /**
     * Every stored alarm, for all categories, in table order; the constructor arguments must stay
     * in AlarmList's parameter order: card id, request code, category code, category id, time,
     * title, text.
     */
    public List<AlarmList> getAlarmList() {
        List<AlarmList> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(ALARM_TABLE, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AlarmList alarmList = new AlarmList(cursor.getString(cursor.getColumnIndex(ALARM_CARD_ID)),
                        cursor.getString(cursor.getColumnIndex(ALARM_REQUEST_CODE)),
                        cursor.getString(cursor.getColumnIndex(ALARM_CATEGORY_CODE)),
                        cursor.getString(cursor.getColumnIndex(ALARM_CATEGORY_ID)),
                        cursor.getString(cursor.getColumnIndex(ALARM_TIME)),
                        cursor.getString(cursor.getColumnIndex(ALARM_TITLE)),
                        cursor.getString(cursor.getColumnIndex(ALARM_TEXT)));

                list.add(alarmList);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Changes only the background colour of the category with this id; the real background colour
     * keeps the value from insert.
     */
    public void updateCategoryColorForCategory(String color, String catId) {
        FoloLog.d(TAG, "updateCategoryColorForCategory calling........color is .... " + color);
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY_BACKGROUND_COLOR, color);
        String where = CATEGORY_ID + " =?";
        String[] whereArgs = {catId};
        db.updateWithOnConflict(CATEGORY_TABLE, cv, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Background colour of the first category whose code matches; codes are not UNIQUE, so with
     * several matches the first row returned wins, and "" is returned when none matches or the
     * query throws.
     */
    public String getCategoryBackgroundColor(String categoryCode) {
        FoloLog.d(TAG, "notificationCrashDebug, getCategoryBackgroundColor(), categoryCode : " + categoryCode);

        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_CODE + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR));
                    cursor.close();
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Alarm status text of the card with this id, "" when the card is missing or the query throws;
     * the argument is a card id although the log line calls it a category code.
     */
    public String getDontForgetCardAlarmStatus(String cardId) {
        FoloLog.d(TAG, "cardNotificationDebug, getDontForgetCardAlarmStatus(), categoryCode : " + cardId);

        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS));
                    cursor.close();
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Title of the card with this id, or "" when it is absent.
     */
    public String getCardTitle(String cardId) {
        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE));
                    cursor.close();
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Saves a series as favourite; saving the same series id again replaces its name, status and
     * background.
     */
    public void insertIntoTvFavouriteContentTable(String seriesId, String seriesName,
                                                  String seriesStatus,
                                                  String seriesBackground) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TV_FAVOURITE_CONTENT_SERIES_ID, seriesId);
        contentValues.put(TV_FAVOURITE_CONTENT_SERIES_NAME, seriesName);
        contentValues.put(TV_FAVOURITE_CONTENT_SERIES_STATUS, seriesStatus);
        contentValues.put(TV_FAVOURITE_CONTENT_SERIES_BACKGROUND, seriesBackground);

        db.insertWithOnConflict(TV_FAVOURITE_CONTENT_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Number of favourite series rows; 0 when the table is empty.
     */
    public int getTvFavouriteCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TV_FAVOURITE_CONTENT_TABLE, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }
        FoloLog.d(TAG, "getTvFavouriteCount , count is : " + count);
        return count;
    }

    /**
     * Series ids ordered by name ignoring case, so names "b", "A", "c" give the ids of A, b, c in
     * that order; returns null, not an empty list, when the table is empty or the query throws.
     */
    public List<String> getFavouriteContentID() {
        List<String> mContentList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String favContentQuery = "SELECT " + TV_FAVOURITE_CONTENT_SERIES_ID + " FROM " +
                TV_FAVOURITE_CONTENT_TABLE + " ORDER BY " + TV_FAVOURITE_CONTENT_SERIES_NAME + " COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(favContentQuery, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        mContentList.add(cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_ID)));
                    }
                    cursor.close();
                    return mContentList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Name of the favourite series, or "" when it is absent or the read throws; the return
     * expression is evaluated before the finally block closes the cursor.
     */
    public String getFavouriteContentName(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = TV_FAVOURITE_CONTENT_SERIES_ID + "=?";
        String[] whereArgs = {id};
        Cursor cursor = db.query(TV_FAVOURITE_CONTENT_TABLE, null, where, whereArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    return cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_NAME));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return "";
    }

    /**
     * Stored status of the favourite series, or "" when no row exists.
     */
    public String getFavouriteContentStatus(String id) {
        FoloLog.d(TAG, "tvFavouriteDebug, getFavouriteContentStatus(), id : " + id);

        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = TV_FAVOURITE_CONTENT_SERIES_ID + "=?";
        String[] whereArgs = {id};
        Cursor cursor = db.query(TV_FAVOURITE_CONTENT_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_STATUS));
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Sets the status of the series row with this id; the card name argument is not written, and
     * an unknown id changes nothing.
     */
    public void updateFavouriteContentCardStatus(String seriesId, String cardName, String status) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TV_FAVOURITE_CONTENT_SERIES_STATUS, status);
        String where = TV_FAVOURITE_CONTENT_SERIES_ID + " =?";
        String[] whereArgs = {seriesId};
        db.updateWithOnConflict(TV_FAVOURITE_CONTENT_TABLE, cv, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Empties the favourite series table while keeping its schema.
     */
    public void clearTvFavouriteContentTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TV_FAVOURITE_CONTENT_TABLE, null, null);
    }

    /**
     * Updates the category's row, or inserts one when the category has none yet.
     */
    public void updateUserSettingsTable(String categoryId, String categoryNotificationStatus,
                                        String accessibility, int UNIQUE_REQ_CODE, String categoryTriggerTime) {
        // All five columns are written, so unlike insertIntoUserSettingsTable the snooze request
        // code is kept current here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_SETTINGS_CATEGORY_ID, categoryId);
        contentValues.put(USER_SETTINGS_NOTIFICATION_STATUS, categoryNotificationStatus);
        contentValues.put(USER_SETTINGS_ACCESSIBILITY, accessibility);
        contentValues.put(CATEGORY_SNOOZE_REQUEST_CODE, UNIQUE_REQ_CODE);
        contentValues.put(CATEGORY_SNOOZE_TRIGGER_TIME, categoryTriggerTime);

        String where = USER_SETTINGS_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};

        // update returns the number of rows changed; 0 means no row has this category id yet, so a
        // plain insert adds one, while an existing row is changed in place and keeps its column
        // id.
        if (db.updateWithOnConflict(USER_SETTINGS_TABLE, contentValues, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE) == 0) {
            db.insert(USER_SETTINGS_TABLE, null, contentValues);
        }
    }

    /**
     * Notification status for the category read from its settings row, "" when there is none; same
     * lookup as getCategoryNotificationStatus.
     */
    public String getCategoryNotificationStatusForAlarm(String categoryId) {
        FoloLog.d(TAG, "categoryStatusNotificationDebug, getStandardCategoryStatus(), categoryId : " + categoryId);

        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String where = USER_SETTINGS_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(USER_SETTINGS_NOTIFICATION_STATUS));
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Counts standard category rows of every user, since this count is not filtered by login
     * token.
     */
    public int getStandardCategoryCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_TYPE + "=?";
        String[] whereArgs = {"standard"};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;

    }

    /**
     * Counts inactive standard rows across all users, again without token filtering.
     */
    public int getInActiveStandardCategoryCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_TYPE + "=? AND " + CATEGORY_STATUS + " =? ";
        String[] whereArgs = {"standard", "inactive"};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * DNF cards of the category that have neither a schedule date nor a schedule time.
     */
    public List<GetCardsResultData> getDnfNoDateCategoryData(String categoryCode) {
        // A NULL schedule date or time does not equal "" in SQL, so only cards stored with empty
        // strings in both columns are returned.
        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_SCHEDULE_DATE + "=? AND " + CARD_SCHEDULE_TIME + "=?";
        String[] whereArgs = {categoryCode, "", ""};

        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, "getCategoryData cursor.getCount() is :  " + cursor.getCount());
            while (cursor.moveToNext()) {

                String repeatDaysStr = cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID));
                GetCardsResultData getCardsResultData = new GetCardsResultData();
                getCardsResultData.setRepeatedDayId(repeatDaysStr);

                getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                getCardsResultData.setScheduleDate(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)));
                getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                getCardsResultData.setExpiryDate(cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE)));
                getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
                getCardsResultData.setAlarm(cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS)));

                cardsResultDataList.add(getCardsResultData);
            }

            cursor.close();
        }

        return cardsResultDataList;
    }

    /**
     * Among the cards of the date and category, sorted by start millis, returns title, time and
     * image URL of the earliest one starting within the hour ahead, or null when none does; the
     * time field depends on the category code.
     */
    public HashMap<String, String> getCategoryTitles(String selectedDate, String categoryId, String categoryCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> categoryMap = new HashMap<>();
        String where = CARD_SCHEDULE_DATE + "=? AND " + CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {selectedDate, categoryId};
        String sort = "CAST (" + CARD_CARD_START_TIME_IN_MILLIS + " AS INTEGER ) ASC";
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long cardTime = cursor.getLong(cursor.getColumnIndex(CARD_CARD_START_TIME_IN_MILLIS));
                // With now at T, a card at T+30 min gives 1800000 and is taken; a card at T-5 min
                // (negative) and one at T+2 h (over 3600000) are skipped.
                long timeDiff = cardTime - System.currentTimeMillis();
                // first card that starts within the next hour
                if (timeDiff <= 3600000L && timeDiff >= 0) {
                    String title = cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE));
                    FoloLog.d(TAG, "cardSortDebug, title : " + title);

                    String startTime = "";
                    // Class cards report their start time; worth seeing, countdown and dont forget
                    // cards report their schedule time; any other code leaves the time as "".
                    if (categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))) {
                        startTime = cursor.getString(cursor.getColumnIndex(CARD_START_TIME));
                    } else if (categoryCode.equalsIgnoreCase(context.getString(R.string.worth_seeing_category_code))
                            || categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))
                            || categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {
                        startTime = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME));
                    }
                    // Callers read the map by these exact keys: "title", "time" and "bgImage", the
                    // last holding the card image URL.
                    categoryMap.put("title", title);
                    categoryMap.put("time", startTime);
                    categoryMap.put("bgImage", cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                    cursor.close();

                    return categoryMap;

                }
            }

        }
        return null;
    }

    /**
     * Deletes the current token's user category with this id; delete returns a count of zero or
     * more, so true means the delete ran, even if no row matched, and false means an exception was
     * caught.
     */
    public boolean deleteUserCategory(String categoryId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? AND " + CATEGORY_ID + "=?";
            String[] whereArgs = {Preference.getString("loginToken", context), "userCategory", categoryId};
            long rowCount = db.delete(CATEGORY_TABLE, where, whereArgs);
            if (rowCount > -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Background image stored for the category with this id, or "" when the category is absent.
     */
    public String getUserSelectedImage(String categoryId) {
        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CATEGORY_BG_IMAGE));
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Compares the INTEGER millis column with a text argument; SQLite applies numeric affinity to
     * the argument, so a decimal digit string of the millis matches, and the image URL of the
     * first match is returned, or "".
     */
    public String getTvCardBgImageBasedOnDate(String cardTime) {
        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CARD_START_TIME_IN_MILLIS + "=?";
        String[] whereArgs = {cardTime};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL));
                    return value;
                } else {

                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Card with this id, or an empty result object when none exists; the celebrity flag and series
     * id are not copied.
     */
    public GetCardsResultData getCardDataForCardId(String cardId) {
        GetCardsResultData getCardsResultData = new GetCardsResultData();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            String repeatDaysStr = cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID));
            getCardsResultData.setRepeatedDayId(repeatDaysStr);
            getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
            getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
            getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
            getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
            getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
            getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
            getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
            getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
            getCardsResultData.setScheduleDate(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)));
            getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
            getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
            getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
            getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
            getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
            getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
            getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
            getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
            getCardsResultData.setExpiryDate(cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE)));
            getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
            getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
            getCardsResultData.setAlarm(cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS)));

            cursor.close();
        }

        return getCardsResultData;
    }

    /**
     * Looks at the first card of the category whose day and month match; a celebrity card gives
     * its background image and any other card gives "", even if a later match is a celebrity card.
     */
    public String getBdayCardBgImage(String selectedDateStr, String categoryCode) {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (mScheduleDate != null) {
                    String formattedScheduleDate = DateHelper.getDateAndMonth(mScheduleDate);
                    FoloLog.d(TAG, "newBirthdayDebug, getBirthdayCardDataCount, formattedScheduleDate : " + formattedScheduleDate);
                    if (formattedScheduleDate.equalsIgnoreCase(selectedDateStr)) {
                        // Same 1-means-celebrity test as getBirthdayCategoryData.
                        Boolean celebrityCard = cursor.getInt(cursor.getColumnIndex(IS_CELEBRITY_CARD)) == 1;
                        //only a celebrity card returns its background image
                        String bgImage = celebrityCard ? cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)) : "";
                        cursor.close();
                        return bgImage;
                    }
                }

            }

        }
        if (cursor != null)
            cursor.close();
        return "";
    }
    
    /**
     * Code of the category with this id, or "" when it is absent; not limited by token.
     */
    public String getCategoryCode(String categoryId) {
        String value = "";
        //get the category code.
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            value = cursor.getString(cursor.getColumnIndex(CATEGORY_CODE));
            cursor.close();
        }

        return value;
    }
    
    /**
     * Name of the category with this id, or "" when it is absent.
     */
    public String getCategoryName(String categoryId) {
        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            value = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME));
            cursor.close();
        }

        return value;
    }

    /**
     * Category ids that have settings rows, in table order; returns null, not an empty list, when
     * there are none or the query throws.
     */
    public List<String> getUserSettingsCategoryIdList() {
        List<String> mContentList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, null, null, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        mContentList.add(cursor.getString(cursor.getColumnIndex(USER_SETTINGS_CATEGORY_ID)));
                    }
                    cursor.close();
                    return mContentList;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Same filter and sort as getInActiveStandardCategories, and also fills the position; the
     * activity argument is not used by the query.
     */
    public ArrayList<CategoryResultData> getInActiveStandardCategoriesForAdd(AddCategoryActivity addCategoryActivity) {
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? AND " + CATEGORY_STATUS + " =? ";
        String[] whereArgs = {Preference.getString("loginToken", context)
                , "standard", "inactive"};

        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getAllCategories, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultData.setCategoryPosition(cursor.getString(cursor.getColumnIndex(CATEGORY_POSITION)));
                categoryResultDataArrayList.add(categoryResultData);
            }
            cursor.close();
        }

        return categoryResultDataArrayList;
    }

    /**
     * openCard categories with this code for any user, kept in Java when the day and month of
     * their stored date equal those of mSelectedDate, so the match repeats every year; results
     * stay in numeric position order.
     */
    public List<CategoryResultData> getOpenCardCategoryData(String mSelectedDate, String categoryCode) {
        String mDate = DateHelper.getDateAndMonth(mSelectedDate);
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_TYPE + "=? AND " + CATEGORY_CODE + "=?";
        String[] whereArgs = {"openCard", categoryCode};
        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String categoryDate = cursor.getString(cursor.getColumnIndex(CATEGORY_DATE));
                categoryDate = DateHelper.getDateAndMonth(categoryDate);
                // Rows whose date reduces to null or empty are skipped, and no row matches when
                // the selected date itself reduces to an empty string.
                if (categoryDate != null && !categoryDate.isEmpty() && !mDate.isEmpty()) {
                    if (mDate.equalsIgnoreCase(categoryDate)) {
                        FoloLog.w(TAG, "celebBdayDebug, (db) categoryDate : " + categoryDate);
                        FoloLog.w(TAG, "celebBdayDebug, (db) mDate : " + mDate);
                        CategoryResultData categoryResultData = new CategoryResultData();
                        categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                        categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                        categoryResultData.setCategoryText(cursor.getString(cursor.getColumnIndex(CATEGORY_TEXT)));
                        categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                        categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                        categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                        categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                        categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                        categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                        categoryResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CATEGORY_IMAGE_URL)));
                        categoryResultData.setShareUrl(cursor.getString(cursor.getColumnIndex(CATEGORY_SHARE_URL)));
                        categoryResultData.setCategoryDate(cursor.getString(cursor.getColumnIndex(CATEGORY_DATE)));
                        categoryResultDataArrayList.add(categoryResultData);
                    }
                }
            }
            cursor.close();
        }

        return categoryResultDataArrayList;
    }

    /**
     * Standard categories of the current token in numeric position order, minus the one whose code
     * equals the adv category code resolved from the activity's resources, compared ignoring case.
     */
    public ArrayList<CategoryResultData> getAllCategoriesData(AddCategoryActivity addCategoryActivity) {
        ArrayList<CategoryResultData> categoryResultDataArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CATEGORY_USER + "=? AND " + CATEGORY_TYPE + "=? ";
        String[] whereArgs = {Preference.getString("loginToken", context)
                , "standard"};
        String sort = "CAST (" + CATEGORY_POSITION + " AS INTEGER)";
        Cursor cursor = db.query(CATEGORY_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.e(TAG, " getAllCategories, cursor count is: " + cursor.getCount());
            while (cursor.moveToNext()) {
                String categoryCode = cursor.getString(cursor.getColumnIndex(CATEGORY_CODE));
                if (!categoryCode.equalsIgnoreCase(addCategoryActivity.getString(R.string.adv_category_code))) {
                    CategoryResultData categoryResultData = new CategoryResultData();

                categoryResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CATEGORY_ID)));
                categoryResultData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                categoryResultData.setBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_BACKGROUND_COLOR)));
                categoryResultData.setRealBackgroundColor(cursor.getString(cursor.getColumnIndex(CATEGORY_REAL_BACKGROUND_COLOR)));
                categoryResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CATEGORY_CODE)));
                categoryResultData.setFontColor(cursor.getString(cursor.getColumnIndex(CATEGORY_FONT_COLOR)));
                categoryResultData.setCategoryType(cursor.getString(cursor.getColumnIndex(CATEGORY_TYPE)));
                categoryResultData.setCategoryStatus(cursor.getString(cursor.getColumnIndex(CATEGORY_STATUS)));
                categoryResultData.setCategoryPosition(cursor.getString(cursor.getColumnIndex(CATEGORY_POSITION)));
                categoryResultDataArrayList.add(categoryResultData);


            }
            }
            cursor.close();
        }

        return categoryResultDataArrayList;
    }

    /**
     * Removes the "userCategory" rows dated from startDate to endDate (yyyy-MM-dd), for every
     * user. Standard and openCard rows, and user categories of other dates, stay.
     */
    public void clearUserCategoryTable(String startDate, String endDate) {
        // Not limited by user token, so user categories of every login in the range are deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        // BETWEEN is inclusive and compares text, which keeps date order only for zero-padded
        // yyyy-MM-dd strings: a range from day 01 to day 07 removes both end days.
        String where = CATEGORY_TYPE + " =? AND " + CATEGORY_DATE + " BETWEEN ? AND ?";
        String[] whereArgs = {"userCategory", startDate, endDate};
        db.delete(CATEGORY_TABLE, where, whereArgs);
    }

    /**
     * Snooze trigger time saved for the category, or "" when it has no settings row.
     */
    public String getCategorySnoozeAlarmTime(String categoryId) {
        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String where = USER_SETTINGS_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(USER_SETTINGS_TABLE, null, where, whereArgs, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CATEGORY_SNOOZE_TRIGGER_TIME));
                    return value;
                } else {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Like getCountdownCategoryData, but a card is considered only when both schedule and expiry
     * dates are non-empty (TextUtils.isEmpty also rejects null), then kept when selectedDate falls
     * in the inclusive range.
     */
    public List<GetCardsResultData> getAdvCategoryData(Date selectedDate, String categoryCode) {
        List<GetCardsResultData> cardsResultDataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String expiryDate = cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE));
                String scheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));

                if (!TextUtils.isEmpty(scheduleDate) && !TextUtils.isEmpty(expiryDate)) {

                    Date scheduleDateObj = DateHelper.convertStringIntoDates(scheduleDate);
                    Date expiryDateObj = DateHelper.convertStringIntoDates(expiryDate);

                    if ((selectedDate.after(scheduleDateObj) && selectedDate.before(expiryDateObj))
                            || selectedDate.equals(scheduleDateObj)
                            || selectedDate.equals(expiryDateObj)) {

                        GetCardsResultData getCardsResultData = new GetCardsResultData();
                        getCardsResultData.setRepeatedDayId(cursor.getString(cursor.getColumnIndex(CARD_REPEATED_DAY_ID)));
                        getCardsResultData.setCardTitle(cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)));
                        getCardsResultData.setCategoryCode(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_CODE)));
                        getCardsResultData.setCategoryId(cursor.getString(cursor.getColumnIndex(CARD_CATEGORY_ID)));
                        getCardsResultData.setCreatedAt(cursor.getString(cursor.getColumnIndex(CARD_CREATED_AT)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setId(cursor.getString(cursor.getColumnIndex(CARD_ID)));
                        getCardsResultData.setImageUrl(cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                        getCardsResultData.setRepeat(cursor.getString(cursor.getColumnIndex(CARD_REPEAT)));
                        getCardsResultData.setScheduleDate(scheduleDate);
                        getCardsResultData.setScheduleTime(cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME)));
                        getCardsResultData.setStartTime(cursor.getString(cursor.getColumnIndex(CARD_START_TIME)));
                        getCardsResultData.setEndTime(cursor.getString(cursor.getColumnIndex(CARD_END_TIME)));
                        getCardsResultData.setUpdatedAt(cursor.getString(cursor.getColumnIndex(CARD_UPDATED_AT)));
                        getCardsResultData.setVideoUrl(cursor.getString(cursor.getColumnIndex(CARD_VIDEO_URL)));
                        getCardsResultData.setText(cursor.getString(cursor.getColumnIndex(CARD_TEXT)));
                        getCardsResultData.setRepeatDay(cursor.getString(cursor.getColumnIndex(CARD_REPEAT_DAY)));
                        getCardsResultData.setCardIcon(cursor.getString(cursor.getColumnIndex(CARD_ICON)));
                        getCardsResultData.setSubTitle(cursor.getString(cursor.getColumnIndex(CARD_SUBTITLE)));
                        getCardsResultData.setBgImage(cursor.getString(cursor.getColumnIndex(CARD_BG_IMAGE)));
                        getCardsResultData.setAlarm(cursor.getString(cursor.getColumnIndex(CARD_ALARM_STATUS)));
                        getCardsResultData.setExpiryDate(expiryDate);

                        cardsResultDataList.add(getCardsResultData);
                    }
                }

            }
            cursor.close();
        }
        return cardsResultDataList;
    }

    /**
     * Number of adv cards that getAdvCategoryData would return for the same date and category.
     */
    public int getAdvCardDataCount(Date selectedDate, String categoryId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String expiryDate = cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE));
                String scheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (!TextUtils.isEmpty(scheduleDate) && !TextUtils.isEmpty(expiryDate)) {
                    Date scheduleDateObj = DateHelper.convertStringIntoDates(scheduleDate);
                    Date expiryDateObj = DateHelper.convertStringIntoDates(expiryDate);

                    if ((selectedDate.after(scheduleDateObj) && selectedDate.before(expiryDateObj))
                            || selectedDate.equals(scheduleDateObj)
                            || selectedDate.equals(expiryDateObj)) {
                        count += 1;
                    }
                }

            }

            cursor.close();
        }

        return count;
    }

    /**
     * Count of cards whose schedule date string equals date exactly in this category; 0 when none.
     */
    public int getCategoryDataCount(String date, String categoryId) {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_SCHEDULE_DATE + "=?";
        String[] whereArgs = {categoryId, date};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Title of the first card of the date and category; with no ORDER BY, "first" is whatever row
     * SQLite returns first, and "" means no card.
     */
    public String getCategoryTitle(String date, String categoryId) {
        String cartTitle = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_CATEGORY_ID + "=? AND " + CARD_SCHEDULE_DATE + "=?";
        String[] whereArgs = {categoryId, date};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            cartTitle = cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE));
            cursor.close();
        }

        return cartTitle;
    }

    /**
     * Text of the card with this id, or "" when it is absent.
     */
    public String getCardTextForUpdate(String cardId) {
        String cardText = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            cardText = cursor.getString(cursor.getColumnIndex(CARD_TEXT));
            cursor.close();

        }
        return cardText;
    }

    /**
     * Mirror of getBdayCardBgImage: for the first card whose day and month match, a non-celebrity
     * card gives its image URL and a celebrity card gives "".
     */
    public String getBdayCardBgProfileImage(String selectedDateStr, String categoryCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        FoloLog.e(TAG, "bdayCardDebug, (db) selectedDateStr : " + selectedDateStr);
        FoloLog.e(TAG, "bdayCardDebug, (db) categoryCode : " + categoryCode);

        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryCode};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (mScheduleDate != null) {
                    String formattedScheduleDate = DateHelper.getDateAndMonth(mScheduleDate);
                    FoloLog.e(TAG, "bdayCardDebug, (db) formattedScheduleDate : " + formattedScheduleDate);
                    if (formattedScheduleDate.equalsIgnoreCase(selectedDateStr)) {
                        // Decision rests on the first matching card only; later matches are not
                        // examined.
                        Boolean celebrityCard = cursor.getInt(cursor.getColumnIndex(IS_CELEBRITY_CARD)) == 1;
                        FoloLog.e(TAG, "bdayCardDebug, (db) flag : " + celebrityCard);
                        //only a non-celebrity card returns its profile image
                        return !celebrityCard ? cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)) : "";
                    }
                }

            }

        }
        return "";
    }

    /**
     * Title of the first card whose day and month match, when that card is not a celebrity card;
     * "" otherwise.
     */
    public String getBdayCardTitle(String selectedDateStr, String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (mScheduleDate != null) {
                    String formattedScheduleDate = DateHelper.getDateAndMonth(mScheduleDate);
                    if (formattedScheduleDate.equalsIgnoreCase(selectedDateStr)) {
                        // A celebrity card at the first match yields "" even if a non-celebrity
                        // card also matches later.
                        Boolean celebrityCard = cursor.getInt(cursor.getColumnIndex(IS_CELEBRITY_CARD)) == 1;
                        //only a non-celebrity card returns its title
                        return !celebrityCard ? cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE)) : "";
                    }
                }
                
            }

        }
        return "";
    }

    /**
     * Returns the full stored schedule date, not the day-and-month form used for matching, of the
     * first matching non-celebrity card; "" otherwise.
     */
    public String getBdayCardScheduleDateForAge(String selectedDateStr, String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mScheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                if (mScheduleDate != null) {
                    String formattedScheduleDate = DateHelper.getDateAndMonth(mScheduleDate);
                    if (formattedScheduleDate.equalsIgnoreCase(selectedDateStr)) {
                        // Same first-match rule as the other birthday lookups.
                        Boolean celebrityCard = cursor.getInt(cursor.getColumnIndex(IS_CELEBRITY_CARD)) == 1;
                        //only a non-celebrity card returns its schedule date
                        return !celebrityCard ? cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE)) : "";
                    }
                }
                
            }

        }
        return "";
    }

    /**
     * Like getCategoryTitles but with no upper limit: returns the earliest card of the date and
     * category that starts any time after now, using its schedule time, or null when none is still
     * ahead.
     */
    public HashMap<String, String> getCategoryDataOfDate(String selectedDate, String categoryId, String categoryCode) {
        FoloLog.d(TAG, "getCategoryDataOfDate, selectedDate is : " + selectedDate);
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> categoryMap = new HashMap<>();
        String where = CARD_SCHEDULE_DATE + "=? AND " + CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {selectedDate, categoryId};
        String sort = "CAST (" + CARD_CARD_START_TIME_IN_MILLIS + " AS INTEGER ) ASC";
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null && cursor.getCount() > 0) {
            FoloLog.d(TAG, "getCategoryDataOfDate, cursor count is : " + cursor.getCount());
            while (cursor.moveToNext()) {
                long cardTime = cursor.getLong(cursor.getColumnIndex(CARD_CARD_START_TIME_IN_MILLIS));
                long timeDiff = cardTime - System.currentTimeMillis();
                // Strictly greater than zero, so a card starting at this very millisecond is
                // passed over; with cards at T-10 min and T+3 h, the T+3 h card is returned.
                if (timeDiff > 0) {
                    String title = cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE));
                    String startTime = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME));
                    categoryMap.put("title", title);
                    categoryMap.put("time", startTime);
                    categoryMap.put("bgImage", cursor.getString(cursor.getColumnIndex(CARD_IMAGE_URL)));
                    cursor.close();
                    return categoryMap;

                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * First card of the category, ordered by schedule time, whose schedule-to-expiry range
     * contains selectedDate, returned as title and time only with no "bgImage" key; null when none
     * qualifies.
     */
    public HashMap<String, String> getCategoryDataOfDateForCountdown(Date selectedDate, String categoryId, String mSelectedDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> categoryMap = new HashMap<>();
        String where = CARD_CATEGORY_ID + "=?";
        String[] whereArgs = {categoryId};
        // CAST of text to INTEGER takes the leading integer digits of each schedule time string,
        // so the ordering follows that number rather than the full text.
        String sort = "CAST (" + CARD_SCHEDULE_TIME + " AS INTEGER ) ASC";
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, sort);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String expiryDate = cursor.getString(cursor.getColumnIndex(CARD_EXPIRY_DATE));

                // Cards with an empty expiry date are skipped, as in getCountdownCategoryData.
                if (!expiryDate.isEmpty()) {
                    Date expiryDateObj = DateHelper.convertStringIntoDates(expiryDate);
                    String scheduleDate = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_DATE));
                    Date scheduleDateObj = DateHelper.convertStringIntoDates(scheduleDate);

                    if ((selectedDate.after(scheduleDateObj) && selectedDate.before(expiryDateObj))
                            || selectedDate.equals(scheduleDateObj)
                            || selectedDate.equals(expiryDateObj)) {

                        String title = cursor.getString(cursor.getColumnIndex(CARD_CARD_TITLE));
                        String startTime = cursor.getString(cursor.getColumnIndex(CARD_SCHEDULE_TIME));

                        FoloLog.e(TAG, "countdownTitleDebug, (db) title : " + title);
                        FoloLog.e(TAG, "countdownTitleDebug, (db) startTime : " + startTime);
                        categoryMap.put("title", title);
                        categoryMap.put("time", startTime);
                        cursor.close();
                        return categoryMap;

                    }
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Reads the series id of the card with this card id from the card table, linking a card to its
     * favourite series row; "" when the card is absent.
     */
    public String getFavouriteContentSeriesId(String cardId) {
        FoloLog.d(TAG, "tvFavouriteDebug, getFavouriteContentSeriesId(), id : " + cardId);
        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = CARD_ID + "=?";
        String[] whereArgs = {cardId};
        Cursor cursor = db.query(CARD_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(CARD_SERIES_ID));
                    return value;
                } else {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Status of the favourite series with this series id, or "" when it is absent.
     */
    public String getFavouriteContentSeriesStatus(String seriesId) {
        FoloLog.d(TAG, "tvFavouriteDebug, getFavouriteContentStatus(), seriesId : " + seriesId);

        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = TV_FAVOURITE_CONTENT_SERIES_ID + "=?";
        String[] whereArgs = {seriesId};
        Cursor cursor = db.query(TV_FAVOURITE_CONTENT_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_STATUS));
                    return value;
                } else {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Background stored for the favourite series, or "" when it is absent or the read throws.
     */
    public String getFavouriteContentBackgroundImage(String seriesId) {
        String value = "";

        SQLiteDatabase db = this.getReadableDatabase();
        String where = TV_FAVOURITE_CONTENT_SERIES_ID + "=?";
        String[] whereArgs = {seriesId};
        Cursor cursor = db.query(TV_FAVOURITE_CONTENT_TABLE, null, where, whereArgs, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    value = cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_BACKGROUND));
                    return value;
                } else {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;

    }

    /**
     * All favourite series ordered by name ignoring case; unlike getFavouriteContentID this
     * returns an empty list, not null, when the table is empty or the read throws.
     */
    public ArrayList<TvSeriesData> getTvSeriesData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<TvSeriesData> mContentList = new ArrayList<>();

        String favContentQuery = "SELECT * " + " FROM " +
                TV_FAVOURITE_CONTENT_TABLE + " ORDER BY " + TV_FAVOURITE_CONTENT_SERIES_NAME + " COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(favContentQuery, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TvSeriesData tvSeriesData = new TvSeriesData();
                        tvSeriesData.setTvSeriesId(cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_ID)));
                        tvSeriesData.setTvSeriesName(cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_NAME)));
                        tvSeriesData.setTvSeriesStatus(cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_STATUS)));
                        tvSeriesData.setTvSeriesBackground(cursor.getString(cursor.getColumnIndex(TV_FAVOURITE_CONTENT_SERIES_BACKGROUND)));
                        mContentList.add(tvSeriesData);
                    }
                    // The finally block closes the cursor again after this early close.
                    cursor.close();
                    return mContentList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mContentList;
    }

}
