/*
 * Deletes a card on the server. Once the server confirms, it cancels any reminder alarm for the
 * card, removes the card and its alarm record from the local database, and asks the calling screen
 * to refresh. The constructor prepares a network check, a database helper and a progress dialog
 * bound to the given context. performDeleteCard shows that dialog, sends the request
 * asynchronously, and dismisses the dialog in both the response and the failure callback. The
 * category code given at construction decides, in invokeCancelAlarmFunctionality, whether an alarm
 * is looked for at all. The refresh is chosen by checking the context against six activity
 * classes, and a context of any other type gets no refresh.
 */
package com.ixnedex.folo.apiClasses;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.CardDetailsViewPagerActivity;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.EditBirthdayCardActivity;
import com.ixnedex.folo.activities.EditCountdownCardsActivity;
import com.ixnedex.folo.activities.EditNotesCardsActivity;
import com.ixnedex.folo.activities.EditTimeTableCardsActivity;
import com.ixnedex.folo.apiClients.ApiClient;
import com.ixnedex.folo.apiRequestData.DeleteCardRequestData;
import com.ixnedex.folo.apiResponseClasses.DeleteCardResponsePOJO;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.interfaces.ApiInterface;
import com.ixnedex.folo.utils.AlarmReceiver;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.NetworkCheck;
import com.ixnedex.folo.utils.Preference;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCardApi {
    private final String TAG = DeleteCardApi.class.getSimpleName();
    private String delete_card_request_id = "1010";
    private Context context;
    /**
     * Compared case-insensitively against the alarm category codes in string resources. It is
     * fixed for the lifetime of the instance, so every card deleted through one instance is
     * treated as that category.
     */
    private String categoryCode = "";
    private NetworkCheck networkCheck;
    private DbHelper dbHelper;
    private ProgressDialog progressDialog;

    ApiInterface apiInterface;

    /**
     * The dialog is built here with the given context but is shown only by performDeleteCard.
     */
    public DeleteCardApi(Context context, String categoryCode, String createdAt) {
        this.context = context;
        networkCheck = new NetworkCheck(context);
        dbHelper = new DbHelper(context);
        progressDialog = new ProgressDialog(context, R.style.progress_dialog_theme);
        this.categoryCode = categoryCode;
    }

    /**
     * Returns as soon as the request is queued. Nothing local changes unless the server answers
     * with result code 0. When offline, only a toast is shown and the dialog never appears.
     */
    public void performDeleteCard(final String cardId) {
        FoloLog.d(TAG, "deleteDebug, performDeleteCard called");
        if (networkCheck.isConnectedToInternet()) {
            progressDialog.setMessage("\u05de\u05d5\u05d7\u05e7 \u05d0\u05ea \u05d4\u05db\u05e8\u05d8\u05d9\u05e1 ....");/*set message in progress dialog*/
            progressDialog.setCancelable(false);/*Set false to disable keyboard back button*/
            progressDialog.show();

            String token = Preference.getString("loginToken", context);

            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            DeleteCardRequestData deleteCardRequestData = new DeleteCardRequestData();
            deleteCardRequestData.requestId = delete_card_request_id;
            deleteCardRequestData.token = token;
            deleteCardRequestData.cardId = cardId;
            Call<DeleteCardResponsePOJO> cardResponsePOJOCall = apiInterface.doDeleteCard(deleteCardRequestData);

            cardResponsePOJOCall.enqueue(new Callback<DeleteCardResponsePOJO>() {
                @Override
                public void onResponse(Call<DeleteCardResponsePOJO> call, Response<DeleteCardResponsePOJO> response) {
                    DeleteCardResponsePOJO mResponse = response.body();
                    // Dismissed before the body is checked, so every response path, including a
                    // null body, closes the dialog.
                    dismissProgressDialog();
                    if (mResponse != null) {
                        if (mResponse.getResultCode() == 0) {
                            FoloLog.d(TAG, "deleteDebug, mResponse : " + mResponse.getResultMessage());
                            // The alarm is cancelled first; it reads the card's alarm code from
                            // the database through getAlarmUniqueCode before deleteCard removes
                            // the card.
                            invokeCancelAlarmFunctionality(cardId);
                            dbHelper.deleteCard(cardId);
                            // Each listed activity reloads its cards through its own updateCards.
                            // Any other context keeps the local delete but shows no refresh.
                            if (context instanceof DashboardActivity) {
                                DashboardActivity dashboardActivity = (DashboardActivity) context;
                                dashboardActivity.updateCards();
                            } else if (context instanceof CardDetailsViewPagerActivity) {
                                CardDetailsViewPagerActivity cardDetailsViewPagerActivity = (CardDetailsViewPagerActivity) context;
                                cardDetailsViewPagerActivity.updateCards();
                            } else if (context instanceof EditTimeTableCardsActivity) {
                                EditTimeTableCardsActivity editTimeTableCardsActivity = (EditTimeTableCardsActivity) context;
                                editTimeTableCardsActivity.updateCards();
                            } else if (context instanceof EditNotesCardsActivity) {
                                EditNotesCardsActivity editNotesCardsActivity = (EditNotesCardsActivity) context;
                                editNotesCardsActivity.updateCards();
                            } else if (context instanceof EditCountdownCardsActivity) {
                                EditCountdownCardsActivity editCountdownCardsActivity = (EditCountdownCardsActivity) context;
                                editCountdownCardsActivity.updateCards();
                            } else if (context instanceof EditBirthdayCardActivity) {
                                EditBirthdayCardActivity editBirthdayCardActivity = (EditBirthdayCardActivity) context;
                                editBirthdayCardActivity.updateCards();
                            }
                        } else {
                            FoloLog.d(TAG, "deleteDebug, mResponse : " + mResponse.getResultMessage());
                            // On a non-zero result nothing is deleted locally, and the server's
                            // message is shown as is.
                            FoloConstant.showToast(context, mResponse.getResultMessage());
                        }
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }

                @Override
                public void onFailure(Call<DeleteCardResponsePOJO> call, Throwable t) {
                    dismissProgressDialog();
                    FoloLog.d(TAG, "deleteDebug, delete Failure");
                    if (t instanceof SocketTimeoutException) {
                        FoloConstant.showToast(context, context.getString(R.string.timeOut));
                    } else {
                        FoloConstant.showToast(context, context.getString(R.string.somethingWentWrong));
                    }
                }
            });

        } else {
            FoloConstant.showToast(context, context.getString(R.string.connect_to_internet));
        }
    }

    /**
     * Called from both callbacks. Any exception from dismiss is caught and printed, so a failed
     * dismiss does not stop the callback.
     */
    public void dismissProgressDialog() {/*Method to dismiss progress dialog*/

        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only timetable, classes, birthday, countdown and don't-forget cards have alarms; any other
     * category code just logs.
     */
    private void invokeCancelAlarmFunctionality(String cardId) {
        if (categoryCode.equalsIgnoreCase(context.getString(R.string.timetable_category_code))
                || categoryCode.equalsIgnoreCase(context.getString(R.string.classes_category_code))
                || categoryCode.equalsIgnoreCase(context.getString(R.string.birthday_category_code))
                || categoryCode.equalsIgnoreCase(context.getString(R.string.countdown_category_code))
                || categoryCode.equalsIgnoreCase(context.getString(R.string.dont_forget_category_code))) {/*TimeTable,Classes,Birthday,Countdown,Don't forget categories alarm*/

            FoloLog.e(TAG, "cancelAlarmDebug, cardId : " + cardId);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The alarm code is stored as text and becomes the PendingIntent request code.
            // Example: a stored "42" gives request code 42, and only a PendingIntent with code 42,
            // this action and the AlarmReceiver class matches it.
            String alarmRequestId = dbHelper.getAlarmUniqueCode(cardId);
            if (alarmRequestId != null && !alarmRequestId.isEmpty()) {
                int ALARM_REQ_CD = Integer.parseInt(alarmRequestId);
                // The action and target class must equal those used when the alarm was set,
                // because PendingIntent matching compares them along with the request code; extras
                // are not compared.
                Intent intent = new Intent("folo.action.DISPLAY_NOTIFICATION");
                intent.setClass(context, AlarmReceiver.class);
                // FLAG_UPDATE_CURRENT returns the matching PendingIntent if one exists, or creates
                // one, which is cancelled right after.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQ_CD, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    // AlarmManager.cancel removes the scheduled alarm. Cancelling the
                    // PendingIntent itself also drops it from the system, so the FLAG_NO_CREATE
                    // check below should return null.
                    pendingIntent.cancel();

                    try {
                        // With FLAG_NO_CREATE, getBroadcast returns null when no matching
                        // PendingIntent exists, so false confirms the cancel; the result is only
                        // logged.
                        boolean isAlarmWorking = (PendingIntent.getBroadcast(context, ALARM_REQ_CD, intent, PendingIntent.FLAG_NO_CREATE) != null);
                        FoloLog.d(TAG, "cancelAlarmDebug, isAlarmWorking : " + isAlarmWorking);
                    } catch (Exception e) {
                        FoloLog.d(TAG, "cancelAlarmDebug, error while delete checking alarm : " + e.toString());
                        e.printStackTrace();
                    }

                    // The alarm record is removed only when an AlarmManager was obtained. With no
                    // stored alarm code, nothing is cancelled or deleted.
                    dbHelper.deleteAlarmCard(cardId);
                }
            } else {
                FoloLog.e(TAG, "cancelAlarmDebug, alarmRequestId is null or empty");
            }
        } else {
            FoloLog.d(TAG, "cancelAlarmDebug, not alarm for this category, code : " + categoryCode);
        }
    }
}
