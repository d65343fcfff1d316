/*
 * Shows one of two sign-in screens chosen by the "screenType" argument: a phone-number entry page
 * or a six-box code entry page, both mirrored horizontally after inflation. On the phone page,
 * invokeFetchOtpFunctionality reads the typed number and checks it. It then hands a nine-digit
 * local number to callGetOtp, which stores "+972 " plus the number as "userId" and asks SendOtpApi
 * to send a code. On the code page, invokeOtpEnterFunctionality spreads an integer code over the
 * boxes and invokeOtpLoginFunctionality joins them back into the same digit order. focusOtpLayout
 * makes the fragment the TextWatcher of all six boxes so focus steps from otpEt6 down to otpEt1.
 * Each screen inflates only its own views, so the other screen's view fields stay null.
 */
package com.ixnedex.folo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.apiClasses.SendOtpApi;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.Preference;

/**
 * Acts as the single TextWatcher shared by all six code boxes.
 */
public class OtpFragment extends Fragment implements TextWatcher {
    EditText otpEt1;
    EditText otpEt2;
    EditText otpEt3;
    EditText otpEt4;
    EditText otpEt5;
    EditText otpEt6;

    EditText etOtpPhoneNumber;

    TextView tv1;
    TextView tv2;
    TextView tv3;

    String screenType = "";
    String TAG = OtpFragment.class.getSimpleName();
    String otpViewString1 = "הכניסו את הקוד";
    String otpViewString2 = "הודעה עם קוד בן 6 ספרות";
    String otpViewString3 = "נשלחה לטלפון מספר ";

    String otpPhoneViewString1 = "מה מספר הטלפון שלך?";
    String otpPhoneViewString2 = "אנחנו צריכים לשלוח לך הודעה עם";
    String otpPhoneViewString3 = "קוד כדי לרשום אותך ליומן";

    String phoneNumberView = "phoneNumberView";


    Context context;
    Preference preference;

    /**
     * screenType and context are set on fields. screenType is also kept in the arguments and the
     * context is taken from the activity in onCreateView, so a fragment the system recreates gets
     * both back.
     */
    public static OtpFragment newInstance(Context context, String screenType) {

        Bundle args = new Bundle();
        args.putString("screenType", screenType);

        OtpFragment fragment = new OtpFragment();
        fragment.setArguments(args);
        fragment.screenType = screenType;

        fragment.context = context;

        return fragment;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The "screenType" argument is always set by newInstance, so reading it here also restores
        // the screen after the system recreates the fragment.
        screenType = getArguments().getString("screenType", "");
        context = getActivity();
        Log.d(TAG, "fragment, screenType : " + screenType);


        if (getActivity() != null) {
            preference = new Preference(getActivity());
        } else if (context != null) {

            preference = new Preference(context);


        } else {
            preference = new Preference(getContext());
        }

        View view;

        // Only "phoneNumberView", in any letter case, selects the phone page. Any other value,
        // including the "" default, gives the code page.
        if (screenType.equalsIgnoreCase(phoneNumberView)) {
            view = inflater.inflate(R.layout.fragment_otp_phone_page, container, false);
            tv1 = view.findViewById(R.id.tv_main_text);
            tv2 = view.findViewById(R.id.tv_main_text_1);
            tv3 = view.findViewById(R.id.tv_main_text_2);

            etOtpPhoneNumber = view.findViewById(R.id.et_otp_phone_number);

            tv1.setText(otpPhoneViewString1);
            tv2.setText(otpPhoneViewString2);
            tv3.setText(otpPhoneViewString3);

            // Pre-fills the field with the last number saved by invokeFetchOtpFunctionality, so a
            // user coming back sees what they typed before.
            String alreadyStoredNumber = Preference.getString("dummyMobileNumber",context);
            etOtpPhoneNumber.setText(alreadyStoredNumber);
        } else {
            view = inflater.inflate(R.layout.fragment_otp, container, false);
            tv1 = view.findViewById(R.id.tv_otp_main_text);
            tv2 = view.findViewById(R.id.tv_otp_main_text_1);
            tv3 = view.findViewById(R.id.tv_otp_main_text_2);

            otpEt1 = view.findViewById(R.id.et1);
            otpEt2 = view.findViewById(R.id.et2);
            otpEt3 = view.findViewById(R.id.et3);
            otpEt4 = view.findViewById(R.id.et4);
            otpEt5 = view.findViewById(R.id.et5);
            otpEt6 = view.findViewById(R.id.et6);


            tv1.setText(otpViewString1);
            tv2.setText(otpViewString2);
            // The shown number is the raw stored input, before any leading zero is stripped.
            tv3.setText(otpViewString3 + Preference.getString("dummyMobileNumber", getContext()));
        }

        // Mirror the layout horizontally
        view.setRotationY(180);

        return view;
    }


    private String india_country_code = "+91 ";
    private String israel_country_code = "+972 ";

    private int count = 0;

    /**
     * Accepts only nine or ten characters. A nine-character number must not start with '0'. A
     * ten-character number must start with '0', which is then dropped, so both "521234567" and
     * "0521234567" reach callGetOtp as "521234567". Does nothing on the code page, where
     * etOtpPhoneNumber is null.
     */
    public void invokeFetchOtpFunctionality() {
        if (etOtpPhoneNumber != null) {
            FoloLog.d(TAG, "newOtpDebug, etOtpPhoneNumber is NOT null");

            String phoneNumber = etOtpPhoneNumber.getText().toString();

            FoloLog.d(TAG, "newOtpDebug, etOtpPhoneNumber, phoneNumber : " + phoneNumber);


            // Saved before validation, so even a rejected number is shown again in the field next
            // time.
            preference.saveString("dummyMobileNumber", phoneNumber);

            if (!phoneNumber.isEmpty() && phoneNumber.length() >= 9 && phoneNumber.length() <= 10) {


                if (phoneNumber.length() == 9) {


                    char charAtFirstPosition = phoneNumber.charAt(0);


                    FoloLog.d(TAG, "newOtpDebug, etOtpPhoneNumber, charAtFirstPosition : " + charAtFirstPosition);

                    if (charAtFirstPosition == charZero) {
                        FoloConstant.showToast(context, getString(R.string.invalid_number));
                    } else {
                        callGetOtp(phoneNumber);
                    }
                } else {
                    char charAtFirstPosition = phoneNumber.charAt(0);
                    FoloLog.d(TAG, "newOtpDebug, etOtpPhoneNumber, charAtFirstPosition : " + charAtFirstPosition);
                    if (charAtFirstPosition == charZero) {


                        FoloLog.e(TAG, "newOtpDebug, etOtpPhoneNumber, phoneNumber : " + phoneNumber);
                        // Example: "0521234567" becomes "521234567", the same nine digits the
                        // other branch accepts.
                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());

                        FoloLog.w(TAG, "newOtpDebug, etOtpPhoneNumber, phoneNumber : " + phoneNumber);

                        callGetOtp(phoneNumber);

                    } else {

                        FoloConstant.showToast(context, getString(R.string.invalid_number));

                    }


                }


            } else {
                FoloConstant.showToast(context, getString(R.string.invalid_number));
                FoloLog.e(TAG, "newOtpDebug, etOtpPhoneNumber is empty or size less then 9");
            }

        }
    }

    private char charZero = '0';


    /**
     * The stored "userId" and the number sent to SendOtpApi are the same prefixed string, e.g.
     * "+972 521234567".
     */
    public void callGetOtp(String phoneNumber) {

        preference.saveString("userId", israel_country_code + phoneNumber);
        SendOtpApi sendOtpApi = new SendOtpApi(context);

        sendOtpApi.getOtp(israel_country_code + phoneNumber);


    }

    /**
     * Peels off decimal digits from the lowest one up, so otpDigits[0] holds the last digit.
     * Example: 123456 gives [6,5,4,3,2,1], putting "6" in otpEt1 and "1" in otpEt6. A code with
     * fewer than six digits is padded with zeros in the high boxes: 12345 puts "0" in otpEt6.
     * Digits beyond the sixth are dropped. If focusOtpLayout has already run, each setText also
     * fires afterTextChanged and moves focus.
     */
    public void invokeOtpEnterFunctionality(int otp) {
        int mOtp = otp;
        int[] otpDigits = new int[6];

        FoloLog.w(TAG, "newOtpDebug, enterOtp, mOtp : " + mOtp);

        for (int i = 0; i < 6; i++) {
            otpDigits[i] = mOtp % 10;
            mOtp = mOtp / 10;
            FoloLog.e(TAG, "newOtpDebug, mOtp : " + mOtp);
            FoloLog.d(TAG, "newOtpDebug, otpDigits[" + i + "] : " + otpDigits[i]);
        }


        if (otpEt1 != null) {
            otpEt1.setText(otpDigits[0] + "");
        }

        if (otpEt2 != null) {
            otpEt2.setText(otpDigits[1] + "");
        }

        if (otpEt3 != null) {
            otpEt3.setText(otpDigits[2] + "");
        }

        if (otpEt4 != null) {
            otpEt4.setText(otpDigits[3] + "");
        }

        if (otpEt5 != null) {
            otpEt5.setText(otpDigits[4] + "");
        }

        if (otpEt6 != null) {
            otpEt6.setText(otpDigits[5] + "");
        }


    }


    /**
     * Joins the boxes from otpEt6 down to otpEt1, undoing the order used by
     * invokeOtpEnterFunctionality, so [6,5,4,3,2,1] reads back as "123456". Call only on the code
     * page after onCreateView, because the box fields are not null-checked here.
     */
    public String invokeOtpLoginFunctionality() {
        String enteredOtp;

        String ett1 = otpEt1.getText().toString();
        String ett2 = otpEt2.getText().toString();
        String ett3 = otpEt3.getText().toString();
        String ett4 = otpEt4.getText().toString();
        String ett5 = otpEt5.getText().toString();
        String ett6 = otpEt6.getText().toString();

        enteredOtp = ett6 + ett5 + ett4 + ett3 + ett2 + ett1;

        FoloLog.d(TAG, "newOtpDebug, user entered enteredOtp : " + enteredOtp);

        return enteredOtp;
    }


    /**
     * Focus starts at otpEt6, which holds the first digit of the code. Calling this twice
     * registers the watcher twice on each box.
     */
    public void focusOtpLayout() {
        otpEt1.addTextChangedListener(this);
        otpEt2.addTextChangedListener(this);
        otpEt3.addTextChangedListener(this);
        otpEt4.addTextChangedListener(this);
        otpEt5.addTextChangedListener(this);
        otpEt6.addTextChangedListener(this);


        otpEt6.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Finds which box changed by comparing the Editable instance with each box's own, then moves
     * focus one box down the chain otpEt6→otpEt5→…→otpEt1; otpEt1 is the end and keeps focus.
     * Deleting text also triggers the move.
     */
    @Override
    public void afterTextChanged(Editable s) {

        FoloLog.d(TAG, "newOtpDebug, afterTextChanged called....");


        if (s == otpEt6.getEditableText()) {
            String t1 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et1, text1 : " + t1);
            otpEt5.requestFocus();
        } else if (s == otpEt5.getEditableText()) {
            String t2 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et2, text2 : " + t2);
            otpEt4.requestFocus();
        } else if (s == otpEt4.getEditableText()) {
            String t3 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et3, text3 : " + t3);
            otpEt3.requestFocus();
        } else if (s == otpEt3.getEditableText()) {
            String t4 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et4, text4 : " + t4);
            otpEt2.requestFocus();
        } else if (s == otpEt2.getEditableText()) {
            String t5 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et5, text5 : " + t5);
            otpEt1.requestFocus();
        } else if (s == otpEt1.getEditableText()) {
            String t6 = s.toString();
            FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et6, text6 : " + t6);
        }


        switch (getView().getId()) {
            case R.id.et1:
                String t6 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et6, text6 : " + t6);
                break;
            case R.id.et2:
                String t5 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et5, text5 : " + t5);
                otpEt1.requestFocus();
                break;
            case R.id.et3:
                String t4 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et4, text4 : " + t4);
                otpEt2.requestFocus();
                break;
            case R.id.et4:
                String t3 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et3, text3 : " + t3);
                otpEt3.requestFocus();


                break;
            case R.id.et5:
                String t2 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et2, text2 : " + t2);
                otpEt4.requestFocus();
                break;
            case R.id.et6:
                String t1 = s.toString();
                FoloLog.d(TAG, "newOtpDebug, afterTextChanged, et1, text1 : " + t1);
                otpEt5.requestFocus();
                break;
        }

    }
}
