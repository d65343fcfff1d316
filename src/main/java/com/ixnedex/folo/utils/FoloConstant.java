/*
 * Gathers static helpers with no shared state: unit and colour maths, toasts, keyboard hiding,
 * weekday names, screen sharing, app version, language setup and two API calls. takeScreenshot
 * draws a view into a PNG file, turns the file into a URI that fits the Android version, and opens
 * a share chooser. Any failure there is only logged.
 */
package com.ixnedex.folo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.CategoryApi;
import com.ixnedex.folo.apiClasses.GetUserSettingsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Request and result codes shared between the screens, and small helpers used across the app.
 */
public class FoloConstant {

    private static final String TAG = FoloConstant.class.getSimpleName();

    // Request codes of the card editors and the profile screen. They differ from the literal codes
    // the screens also test in onActivityResult.
    public static final int EDIT_NOTES_REQUEST_CODE = 201;
    public static final int COUNTDOWN_REQUEST_CODE = 202;
    public static final int BIRTHDAY_REQUEST_CODE = 203;
    public static final int PROFILE_REQUEST_CODE = 204;

    // Result codes the editors and screens finish with.
    public static final int EDIT_NOTES_RESULT_CODE = 301;
    public static final int TIME_TABLE_RESULT_CODE = 302;
    public static final int COUNTDOWN_RESULT_CODE = 303;
    public static final int BIRTHDAY_RESULT_CODE = 304;
    public static final int ADD_CATEGORY_RESULT_CODE = 305;
    public static final int EDIT_CATEGORY_RESULT_CODE = 306;
    public static final int PROFILE_RESULT_CODE = 307;

    /**
     * Must match the authority under which the app's FileProvider is declared, or getUriForFile
     * throws and the share is dropped.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixnedex.folo.provider";

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.625 gives
        // 7.875 + 0.5, which casts to 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shows the message at once on the main thread; from any other thread it is posted to the
     * main looper.
     */
    public static void showToast(final Context context, final String message) {
        // A Toast must be created on a looper thread, so calls from background threads are posted
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // When no view has focus, the decor view's window token is used instead, so the call still
        // reaches the activity's window.
        if (focusedView == null) {
            focusedView = activity.getWindow().getDecorView();
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    public static void closeSoftKeyPad(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hebrew name of a Calendar day of week, 1 (Sunday) to 7 (Saturday).
     */
    public static String convertDayName(Context context, int dayOfWeek) {
        // The numbers match java.util.Calendar's DAY_OF_WEEK values, SUNDAY = 1 to SATURDAY = 7.
        switch (dayOfWeek) {
            case 1:
                return "ראשון";
            case 2:
                return "שני";
            case 3:
                return "שלישי";
            case 4:
                return "רביעי";
            case 5:
                return "חמישי";
            case 6:
                return "שישי";
            case 7:
                return "שבת";
            default:
                // Any other number gives an empty string rather than an error.
                return "";
        }
    }

    /**
     * Blends fromColor towards toColor by percent (0 gives fromColor, 100 gives toColor), channel
     * by channel.
     */
    public static int getColorOfDegradate(int fromColor, int toColor, int percent) {
        // A percent outside 0..100 is clamped, so a channel never leaves the range between its two
        // ends.
        int share = Math.max(0, Math.min(100, percent));
        int alpha = blend(Color.alpha(fromColor), Color.alpha(toColor), share);
        int red = blend(Color.red(fromColor), Color.red(toColor), share);
        int green = blend(Color.green(fromColor), Color.green(toColor), share);
        int blue = blend(Color.blue(fromColor), Color.blue(toColor), share);
        return Color.argb(alpha, red, green, blue);
    }

    private static int blend(int from, int to, int percent) {
        // Integer division truncates toward zero, so the result depends on direction: 0 to 255 at
        // 50 gives 127, but 255 to 0 at 50 gives 128.
        return from + (to - from) * percent / 100;
    }

    /**
     * Draws the view into an image in the app's folder on external storage and offers it to the
     * apps that can share it, with text added when it is not empty.
     */
    public static void takeScreenshot(Context context, View view, String text) {
        try {
            // The view must already be laid out; a width or height of 0 makes createBitmap throw,
            // and the catch below only logs it.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            // The folder name starts with a dot, so gallery-style scanners usually skip it.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Folo");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            // The millisecond timestamp gives each screenshot its own file, so an earlier share is
            // not overwritten.
            File imageFile = new File(folder, "cardScreenshot" + System.currentTimeMillis() + ".png");
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            FoloLog.d(TAG, "takeScreenshot, saved : " + imageFile.getAbsolutePath());

            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (text != null && !text.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(shareIntent, "שתף באמצעות");
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            FoloLog.e(TAG, "takeScreenshot, failed : " + e.getMessage());
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // Returns the versionName from the installed package info; the empty string in the
            // catch stands for an unknown version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FoloLog.e(TAG, "getAppVersion : " + e.getMessage());
            return "";
        }
    }

    /**
     * Sets the app language from R.string.language_code on the default locale and on the
     * context's resources.
     */
    public static void setDefaultLanguage(Context context) {
        // The language code comes from a string resource, so each resource locale picks its own
        // language.
        Locale locale = new Locale(context.getString(R.string.language_code));
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Changes the configuration object the resources hold, in place, and pushes it back with
        // updateConfiguration.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void getUserSettings(Context context) {
        new GetUserSettingsApi(context).getUserSettings();
    }

    public static void getStandardCategories(Context context) {
        new CategoryApi(context).callCategoryApi("standard", "", "");
    }
}
