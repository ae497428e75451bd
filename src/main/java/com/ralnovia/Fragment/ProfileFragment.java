/*
 * Runs the profile screen: on creation it loads the stored profile from a backend, fills the form,
 * and later validates edits and posts them back. A changed mobile number must be confirmed by an
 * SMS one-time code through Firebase phone authentication. Typing drives this: reaching ten digits
 * requests a code, dropping below ten resets the state, and six code characters trigger sign-in. A
 * timer service broadcasts countdown ticks, received between onResume and onPause, which drive the
 * resend button. The flags verificationInProgress, canSendOtp and verified are shared by the text
 * watcher, the Firebase callbacks and validation.
 */
package com.ralnovia.Fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.AmountFormatter;
import app.util.KeyboardUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import com.ralnovia.R;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Service.TimerService;
import com.ralnovia.app.AppController;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own TextWatcher, registered on both the mobile and OTP fields, so one
 * onTextChanged serves both; it reads both fields each time rather than the changed text.
 */
public class ProfileFragment extends Fragment implements TextWatcher{
    /**
     * Uses MainActivity's simple name, so this fragment logs under the activity's tag.
     */
    protected static final String TAG = MainActivity.class.getSimpleName();
    EditText fullNameEditText, pincodeEditText, panNumberEditText, emailEditText, mobileNumberEditText, otpEditText, loanAmountEditText;
    TextView nameErrorText, birthErrorText, pincodeErrorText, panNumberErrorText,
            emailErrorText, mobileNumberErrorText, mobileNumberValidText, verifiedText, loanAmountErrorText;
    Button dateOfBirthButton, submitButton, resendButton;
    RadioGroup genderRadioGroup, loanRadioGroup;
    RelativeLayout otpLayout;
    LinearLayout panLayout;
    /**
     * Static, so every instance shares it; it is assigned in onCreateView before userId is read.
     */
    static SharedPreferences sharedPreferences;
    DatePickerDialog datePickerDialog;
    /**
     * Starts as "Male" to match the radio button at index 0; afterwards it holds the label text of
     * whichever gender button was checked last.
     */
    String gender = "Male";
    /**
     * Read from the "user_id" preference; when that key is absent it is null, and the "" +
     * concatenation in the requests sends the text "null".
     */
    String userId;
    /**
     * loanRequired follows the loan radio group; verified becomes true only after a successful
     * Firebase sign-in and is cleared when the number drops below ten digits.
     */
    boolean loanRequired, verified;

    /**
     * verificationId comes from onCodeSent and is needed by verifyOtp; lastPhoneNumber is the last
     * ten-digit number, restored when the field grows past ten.
     */
    String verificationId, lastPhoneNumber;
    PhoneAuthCredential phoneAuthCredential;
    /**
     * Set in onCodeSent and handed to the resend call; it stays null until a first code has been
     * sent.
     */
    PhoneAuthProvider.ForceResendingToken forceResendingToken;
    /**
     * Starts false, so the ten-digit number written in by fetchUserData does not request a code;
     * it turns true only once the field holds fewer than ten characters.
     */
    boolean canSendOtp = false;
    FirebaseAuth firebaseAuth = null;
    /**
     * True from the moment a code is requested until the number is shortened below ten digits;
     * while true, onTextChanged will not send again but will verify a six-character OTP.
     */
    boolean verificationInProgress = false;
    /**
     * One callbacks object serves both the first send and resends, so their results update the
     * same fields.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only the two exception types below get a specific message; any other failure shows
            // just the toast. verificationInProgress stays true, so more typing will not request a
            // new code.
            Log.w(TAG, "onVerificationFailed", e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            AppUtils.hideLoader();
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                // Invalid request
                AppConstants.appUtils.showMessage(getActivity(), e.getLocalizedMessage(), "error");

            } else if (e instanceof FirebaseTooManyRequestsException) {
                // The SMS quota for the project has been exceeded
                AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.sms_qutoa_exceeded_alert), "error");
            }
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // Firebase supplies this credential itself, by auto-reading the SMS or by instant
            // verification.
            Log.d(TAG, "onVerificationCompleted");
            phoneAuthCredential = credential;
            if (phoneAuthCredential.getSmsCode() != null) {
                // setText re-enters onTextChanged synchronously, and that call may already have
                // signed in with the code before the check below runs.
                otpEditText.setText(phoneAuthCredential.getSmsCode());
                // The watcher has already verified the code when a verification is in progress
                if (!verificationInProgress) verifyOtp();
            } else {
                AppUtils.hideLoader();
                // Instant verification gives no SMS code, so the provided credential is used
                // directly.
                signInWithCredential(credential);
            }
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            Log.d(TAG, "onCodeSent:" + s);
            // Both values are needed later: the id by verifyOtp, the token by the resend button.
            verificationId = s;
            ProfileFragment.this.forceResendingToken = forceResendingToken;
            AppUtils.hideLoader();
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.otp_Sent), "success");
            // Clearing the field fires the watcher, but at length zero it cannot trigger
            // verification.
            otpEditText.setText("");
            // The service's broadcasts reach onTimerTick, which counts down on the resend button.
            startTimerService();
        }
    };

    /**
     * Signs in with a phone credential; only success sets verified, hides the resend button and
     * stops the countdown. On failure verified stays as it was and validateAndSubmit keeps
     * blocking the submit.
     */
    private void signInWithCredential(final PhoneAuthCredential credential) {
        AppUtils.showLoader(getActivity(), "Authenticating...");
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //Sign in success
                    Log.d(TAG, "signInWithCredential:success");
                    task.getResult().getUser();
                    AppUtils.hideLoader();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This flag is what validateAndSubmit checks before allowing the
                            // profile update.
                            verified = true;
                            verifiedText.setVisibility(View.VISIBLE);
                            resendButton.setVisibility(View.GONE);
                            stopTimerService();
                        }
                    });
                } else {
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        AppUtils.hideLoader();
                        AppConstants.appUtils.showMessage(getActivity(), task.getException().getLocalizedMessage(), "error");
                    } else {
                        AppUtils.hideLoader();
                        AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                    }
                }
            }
        });
    }

    private void sendVerificationCode(String mobileNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks) {
        // Prefixes the India country code, so "9876543210" is sent as "+919876543210"; Firebase
        // waits up to 60 seconds for auto-retrieval, and callbacks are tied to the activity's
        // lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber,
                60,
                TimeUnit.SECONDS,
                getActivity(),
                verificationCallbacks
        );
    }

    private void resendVerificationCode(String mobileNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks, PhoneAuthProvider.ForceResendingToken token) {
        // Same as sendVerificationCode, but the token from onCodeSent asks Firebase to resend a
        // code for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber,
                60,
                TimeUnit.SECONDS,
                getActivity(),
                verificationCallbacks,
                token
        );
    }

    /**
     * Sends a form request only when the device is online. Both a success body and a server error
     * body are parsed as JSON and handed to handleResponse with calltag, which picks what happens
     * next; both callers use POST.
     */
    private void postRequest(String url, final Map<String, String> params, final String calltag, int method) {
        if (AppConstants.appUtils.isOnline(getActivity())) {
            // Callers pass only the path after the fixed API base.
            url = "https://www.backend-host.example/ralnovia/api/" + url;
            StringRequest stringRequest = new
                    StringRequest(method, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response of activation ", response.toString());
                            AppUtils.hideLoader();
                            try {
                                JSONObject jObj = new JSONObject(response.toString());
                                handleResponse(jObj, calltag);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            VolleyLog.d("volley", "Error: " + error.getMessage());
                            error.printStackTrace();
                            AppUtils.hideLoader();
                            // A no-connection error has no body to parse, so its message is shown
                            // and handling stops.
                            if (error instanceof com.android.volley.NoConnectionError) {
                                AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage().toString(), "error");
                                return;
                            }
                            NetworkResponse networkResponse = error.networkResponse;
                            // Error replies that carry a body are decoded with the charset from
                            // their headers, falling back to utf-8, and routed to handleResponse,
                            // so field errors the server sends as JSON still reach the user.
                            if (error instanceof ServerError && networkResponse != null) {
                                try {
                                    String res = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    JSONObject jObj = new JSONObject(res);
                                    handleResponse(jObj, calltag);
                                } catch (UnsupportedEncodingException e1) {
                                    // Couldn't properly decode data to string
                                    e1.printStackTrace();
                                    AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                                } catch (JSONException e2) {
                                    // returned data is not JSONObject?
                                    e2.printStackTrace();
                                    AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                                }
                            } else {
                                AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                                AppUtils.hideLoader();
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Asks the server to reply with JSON, which every branch above expects.
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params1 = new HashMap<String, String>();
                    params1 = params;
                    return params1;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
            // 30-second timeout, zero retries, backoff multiplier 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    1.0f));
        } else {
            AppConstants.appUtils.showConnectionLost(getActivity());
        }
    }

    /**
     * Handles three reply shapes. An "errors" object maps each field to an array, and the first
     * entry of each is joined by newlines: {"errors":{"email":["Taken"],"mobile":["Invalid"]}}
     * shows "Taken\nInvalid", in key iteration order. Otherwise "result" equal to "success" is
     * routed by tag, and anything else shows "msg" as an error. A missing key throws
     * JSONException, which is only printed.
     */
    private void handleResponse(JSONObject jObj, String tag) {
        AppUtils.hideLoader();
        try {
            if (jObj.has("errors")) {
                JSONObject response = new JSONObject(jObj.getString("errors").toString());
                String msg = null;
                for (Iterator<String> iter = response.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    try {
                        // A value that is not an array is skipped silently; if none parse, msg
                        // stays null.
                        JSONArray value = new JSONArray(response.get(key).toString());
                        if (msg != null) {
                            msg = msg + "\n" + value.get(0).toString();
                        } else {
                            msg = value.get(0).toString();
                        }

                    } catch (JSONException e) {
                        // Something went wrong!
                    }

                }
                AppConstants.appUtils.showMessage(getActivity(), msg, "error");
            } else if (jObj.getString("result").equalsIgnoreCase("success")) {
                if (tag.equalsIgnoreCase("callToUpdateProfile")) {
                    AppConstants.appUtils.showMessage(getActivity(), jObj.getString("msg"), "success");
                    // After a saved update the OTP area and verified label are hidden, but the
                    // verified flag itself is left as it is.
                    otpLayout.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    verifiedText.setVisibility(View.GONE);
                    otpEditText.setText("");
                    clearErrors();
                } else if (tag.equalsIgnoreCase("callTogetUserData")) {
                    JSONObject data = new JSONObject(jObj.getString("data").toString());
                    // getString throws when a key is missing, aborting the whole fill. A JSON null
                    // comes back as the text "null", which is why the PAN and loan checks below
                    // test for it.
                    String name = data.getString("name");
                    String mobile = data.getString("mobile");
                    String email = data.getString("email");
                    String user_pan_number = data.getString("user_pan_number");
                    String gender = data.getString("gender");
                    String date_of_birth = data.getString("date_of_birth");
                    String address = data.getString("address");
                    String is_loan_required = data.getString("is_loan_required");
                    String loan_amount = data.getString("loan_amount");
                    fullNameEditText.setText(name);
                    dateOfBirthButton.setText(date_of_birth);
                    pincodeEditText.setText(address);
                    emailEditText.setText(email);
                    // Setting the number fires onTextChanged; at ten digits with canSendOtp still
                    // false nothing is sent, but a stored number shorter than ten resets the
                    // verification state.
                    mobileNumberEditText.setText(mobile);
                    lastPhoneNumber = mobile;
                    if (user_pan_number != null && user_pan_number.length() > 0 && !user_pan_number.equalsIgnoreCase("null")) {
                        panNumberEditText.setText(user_pan_number);
                    } else {
                        panNumberEditText.setText("");
                    }
                    if (loan_amount != null && loan_amount.length() > 0 && !loan_amount.equalsIgnoreCase("null")) {
                        loanAmountEditText.setText(loan_amount);
                    } else {
                        // A missing amount becomes "000" before it is passed through
                        // AmountFormatter.
                        loanAmountEditText.setText("000");
                    }
                    loanAmountEditText.setText(AmountFormatter.formatAmount(loanAmountEditText.getText().toString()));

                    // "Male", "female" and "other" map to child indexes 0, 1 and 2, compared
                    // case-insensitively; any other value falls back to 0. This relies on the
                    // radio group's child order.
                    int genderBtnIndex = 0;
                    if (gender.equalsIgnoreCase("Male")) {
                        genderBtnIndex = 0;
                    } else if (gender.equalsIgnoreCase("female")) {
                        genderBtnIndex = 1;
                    } else if (gender.equalsIgnoreCase("other")) {
                        genderBtnIndex = 2;
                    }

                    RadioButton radioButton = (RadioButton) genderRadioGroup.getChildAt(genderBtnIndex);
                    // Checking the button fires the group listener when the check changes, which
                    // rewrites the gender field from the button's label.
                    radioButton.setChecked(true);

                    int loanBtnIndex = 0;
                    // Only the text "1" means a loan is required; anything else selects child 1
                    // and hides the PAN section. loanRequired itself is set by the group listener
                    // when the check changes.
                    if (is_loan_required.equalsIgnoreCase("1")) {
                        loanBtnIndex = 0;
                        panLayout.setVisibility(View.VISIBLE);
                    } else {
                        loanBtnIndex = 1;
                        panLayout.setVisibility(View.GONE);
                    }

                    RadioButton loanRadioButton = (RadioButton) loanRadioGroup.getChildAt(loanBtnIndex);
                    loanRadioButton.setChecked(true);

                }
            } else if (jObj.getString("result").equalsIgnoreCase("success")) {
            } else {
                AppConstants.appUtils.showMessage(getActivity(), jObj.getString("msg"), "error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "countdown" extra is in milliseconds; whole seconds are ms / 1000. At 1 second the
     * service is stopped and Resend is enabled; otherwise the button shows mm:ss, stays disabled,
     * and the OTP area is shown.
     */
    private void onTimerTick(Intent timeIntent) {
        if (timeIntent.getExtras() != null) {
            long millisUntilFinished = timeIntent.getLongExtra("countdown", 0);
            long time = millisUntilFinished / 1000;
            Log.i(TAG, "Video seconds remaining: " + time);
            if (time == 1) {
                getActivity().stopService(new Intent(getActivity(), TimerService.class));
                resendButton.setText("Resend");
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(true);

            } else {
                // Minutes minus whole hours keeps 0–59 in the first slot: 125000 ms gives 2
                // minutes and 125 - 120 = 5 seconds, so "02:05".
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                resendButton.setText("" + hms);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(false);
                otpLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every view and hides the OTP, PAN, resend and verified widgets at first. It wires
     * click and radio listeners and attaches the text watcher last. onCreateView calls it before
     * fetchUserData, so data filled in later passes through these listeners.
     */
    private void bindViews(View view) {
        fullNameEditText = (EditText) view.findViewById(R.id.fullname_editText);
        dateOfBirthButton = (Button) view.findViewById(R.id.dateOfbirth_editText);
        pincodeEditText = (EditText) view.findViewById(R.id.pincode_editText);
        panNumberEditText = (EditText) view.findViewById(R.id.panNumber_editText);
        emailEditText = (EditText) view.findViewById(R.id.emailAddress_editText);
        mobileNumberEditText = (EditText) view.findViewById(R.id.mobileNumber_editText);
        otpEditText = (EditText) view.findViewById(R.id.otp_editText);
        loanAmountEditText = (EditText) view.findViewById(R.id.loanamount_editText);
        submitButton = (Button) view.findViewById(R.id.submit_button);

        //TextViews
        nameErrorText = (TextView) view.findViewById(R.id.nameError_text);
        birthErrorText = (TextView) view.findViewById(R.id.birthError_text);
        pincodeErrorText = (TextView) view.findViewById(R.id.pincodeError_text);
        panNumberErrorText = (TextView) view.findViewById(R.id.panNumberError_text);
        emailErrorText = (TextView) view.findViewById(R.id.emailError_text);
        mobileNumberValidText = (TextView) view.findViewById(R.id.mobileNumbevalid_text);
        mobileNumberErrorText = (TextView) view.findViewById(R.id.mobileNumberError_text);
        verifiedText = (TextView) view.findViewById(R.id.tv_verified);
        loanAmountErrorText = (TextView) view.findViewById(R.id.loanamountError_text);

        //Radio buttons
        genderRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton maleRadioButton = (RadioButton) view.findViewById(R.id.male_radiobutton);
        RadioButton femaleRadioButton = (RadioButton) view.findViewById(R.id.female_radiobutton);
        RadioButton otherRadioButton = (RadioButton) view.findViewById(R.id.other_radiobutton);
        loanRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_loan);
        RadioButton loanYesRadioButton = (RadioButton) view.findViewById(R.id.radiobutton_loan_yes);
        RadioButton loanNoRadioButton = (RadioButton) view.findViewById(R.id.radiobutton_loan_no);
        resendButton = (Button) view.findViewById(R.id.btn_resend);

        otpLayout = (RelativeLayout) view.findViewById(R.id.layout_otp);
        panLayout = (LinearLayout) view.findViewById(R.id.layout_pan);
        otpLayout.setVisibility(View.GONE);
        panLayout.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
        verifiedText.setVisibility(View.GONE);


        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOTPClicked(v);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });

        dateOfBirthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                // The label text is what updateProfile sends as gender, so labels must match what
                // handleResponse compares against.
                gender = radioButton.getText().toString();
            }
        });

        loanRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                // A button counts as yes only if its label reads "yes", ignoring case; every other
                // label counts as no.
                boolean loanYes = radioButton.getText().toString().toLowerCase().equalsIgnoreCase("yes");
                if (loanYes) {
                    loanRequired = true;
                    panLayout.setVisibility(View.VISIBLE);
                } else {
                    loanRequired = false;
                    panLayout.setVisibility(View.GONE);
                }
            }
        });
        mobileNumberEditText.addTextChangedListener(this);
        otpEditText.addTextChangedListener(this);
    }

    /**
     * Builds and posts the profile form. The untouched placeholder "DD/MM/YYYY" is sent as an
     * empty date, and the loan flag is "true" or empty. The reply is handled under the
     * "callToUpdateProfile" tag.
     */
    private void updateProfile() {
        KeyboardUtils.showKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        String birth_date = dateOfBirthButton.getText().toString();
        if (dateOfBirthButton.getText().toString().equalsIgnoreCase("DD/MM/YYYY")) {
            birth_date = "";
        }
        String is_loan_required = "";
        if (loanRequired) {
            is_loan_required = "true";
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("name", "" + fullNameEditText.getText());
        params.put("email", "" + emailEditText.getText());
        params.put("mobile", "" + mobileNumberEditText.getText());
        params.put("gender", "" + gender);
        params.put("date_of_birth", "" + birth_date);
        params.put("address", "" + pincodeEditText.getText());
        params.put("is_loan_required", "" + is_loan_required);
        params.put("user_pan_number", "" + panNumberEditText.getText());
        params.put("loan_amount", "" + loanAmountEditText.getText());
        postRequest("update_profile/update", params, "callToUpdateProfile", Request.Method.POST);
    }

    /**
     * Requests the stored profile for userId; handleResponse fills the form under the
     * "callTogetUserData" tag.
     */
    private void fetchUserData() {
        KeyboardUtils.showKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        postRequest("update_profile/get_user_data", params, "callTogetUserData", Request.Method.POST);
    }

    /**
     * Clears the inline errors on the inputs and hides the error labels and the OTP area.
     * Validation calls this before showing its one error, so only a single message is visible at a
     * time.
     */
    private void clearErrors() {
        fullNameEditText.setError(null);
        dateOfBirthButton.setError(null);
        pincodeEditText.setError(null);
        panNumberEditText.setError(null);
        emailEditText.setError(null);
        mobileNumberEditText.setError(null);
        loanAmountEditText.setError(null);

        nameErrorText.setVisibility(View.GONE);
        birthErrorText.setVisibility(View.GONE);
        pincodeErrorText.setVisibility(View.GONE);
        mobileNumberErrorText.setVisibility(View.GONE);
        panNumberErrorText.setVisibility(View.GONE);
        loanAmountErrorText.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
    }

    private void showDatePicker() {
        // Default to the date twenty years before today
        final Calendar c = Calendar.getInstance();
        // Subtracting 20 years keeps today's day and month, so the picker opens on this date two
        // decades back.
        c.add(Calendar.YEAR, -20);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);


        datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Calendar months are zero-based, hence +1; no zero padding, so 5 March
                        // 1990 becomes "5/3/1990".
                        dateOfBirthButton.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * The service's countdown broadcasts arrive on TimerService.COUNTDOWN_BR, which onResume
     * listens for.
     */
    private void startTimerService() {
        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().startService(intent);
    }

    private void stopTimerService() {
        getActivity().stopService(new Intent(getActivity(), TimerService.class));
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one, showing only its error.
     * Next it blocks submission when the number was edited but not verified. PAN and loan amount
     * are required only when a loan is wanted. Any case that passes calls updateProfile.
     */
    private void validateAndSubmit() {
        AppUtils.hideLoader();
        String fullName = fullNameEditText.getText().toString();
        String dateOfBirth = dateOfBirthButton.getText().toString();
        String pinCode = pincodeEditText.getText().toString();
        String panNumber = panNumberEditText.getText().toString();
        String emailAddress = emailEditText.getText().toString();
        String mobileNumber = mobileNumberEditText.getText().toString();
        String loanAmount = loanAmountEditText.getText().toString();
        if (fullName.equalsIgnoreCase("")) {
            clearErrors();
            nameErrorText.setVisibility(View.VISIBLE);
        } else if (dateOfBirth.equalsIgnoreCase("")) {
            clearErrors();
            birthErrorText.setVisibility(View.VISIBLE);
        } else if (pinCode.equalsIgnoreCase("")) {
            clearErrors();
            pincodeErrorText.setVisibility(View.VISIBLE);
        } else if (emailAddress.equalsIgnoreCase("")) {
            clearErrors();
            emailErrorText.setVisibility(View.VISIBLE);
        } else if (mobileNumber.equalsIgnoreCase("")) {
            clearErrors();
            mobileNumberErrorText.setVisibility(View.VISIBLE);
            mobileNumberValidText.setVisibility(View.GONE);
        } else if ((canSendOtp || verificationInProgress) && !verified) {
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_verify_mobile), "error");
        } else {
            if (loanRequired) {
                if (panNumber.equalsIgnoreCase("")) {
                    clearErrors();
                    panNumberErrorText.setVisibility(View.VISIBLE);
                } else if (loanAmount.equalsIgnoreCase("")) {
                    clearErrors();
                    loanAmountErrorText.setVisibility(View.VISIBLE);
                } else {
                    clearErrors();
                    updateProfile();
                }
            } else {
                clearErrors();
                updateProfile();
            }
        }
    }

    /**
     * Combines the verificationId saved in onCodeSent with the typed code, so it depends on a code
     * having been requested first.
     */
    private void verifyOtp() {
        String otp = otpEditText.getText().toString();
        phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, otp);
        signInWithCredential(phoneAuthCredential);
    }

    @Override
    public void onStop() {
        Log.i(TAG, "Stopped service");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so ticks are handled only while the fragment
        // is resumed.
        getActivity().unregisterReceiver(timerReceiver);
        Log.i(TAG, "Unregistered broacast receiver");

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(timerReceiver,
                new IntentFilter(TimerService.COUNTDOWN_BR));
        Log.i(TAG, "Registered broacast receiver");
    }

    @Override
    public void onDestroyView() {
        try {
            // The receiver is normally already unregistered in onPause, and unregistering twice
            // throws IllegalArgumentException, so the exception is swallowed.
            getActivity().unregisterReceiver(timerReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.cap_profile));
        sharedPreferences = getActivity().getSharedPreferences("APP_SHARED", Context.MODE_PRIVATE);
        firebaseAuth = FirebaseAuth.getInstance();

        // Read before bindViews and fetchUserData, which both rely on it.
        userId = sharedPreferences.getString("user_id", null);

        // Views must be bound before fetchUserData, whose reply writes into them.
        bindViews(view);
        fetchUserData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("HOME");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Exactly ten characters requests a code, once per edit, only when canSendOtp is set. More
        // than ten reverts to lastPhoneNumber, and that setText re-enters at ten without sending.
        // Fewer than ten resets all flags and stops the timer. Typing digit by digit, lengths 1 to
        // 9 arm canSendOtp and the tenth digit sends.
        String mobileNumber = mobileNumberEditText.getText().toString();
        if (mobileNumberEditText.getText().length() == 10) {
            if (verificationInProgress == false && canSendOtp == true) {
                verificationInProgress = true;
                canSendOtp = false;
                lastPhoneNumber = mobileNumber;
                AppUtils.showLoader(getActivity(), "Loading...");
                KeyboardUtils.showKeyboard(getActivity());
                sendVerificationCode(mobileNumberEditText.getText().toString(), verificationCallbacks);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(false);
            }
        } else if (mobileNumberEditText.getText().length() > 10) {
            mobileNumberEditText.setText(lastPhoneNumber);
            KeyboardUtils.showKeyboard(getActivity());
        } else if (mobileNumberEditText.getText().length() < 10) {
            verificationInProgress = false;
            canSendOtp = true;
            verified = false;
            verifiedText.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
            getActivity().stopService(new Intent(getActivity(), TimerService.class));
        }
        // Runs on every change to either field; six or more OTP characters while a verification is
        // in progress start sign-in.
        if (otpEditText.getText().length() >= 6 && verificationInProgress == true) {
            verifyOtp();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Receives countdown ticks broadcast by TimerService
    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        // A receiver registered this way runs on the main thread, so onTimerTick can update views
        // directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimerTick(intent);
        }
    };

    /**
     * Handles the resend button. It disables the button at once and checks the number's length;
     * the watcher keeps the field at ten digits or fewer. It then resends with the token from
     * onCodeSent, and the next countdown re-enables the button at 1 second.
     */
    public void btnOTPClicked(View view) {
        resendButton.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        verifiedText.setVisibility(View.GONE);
        if (mobileNumberEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_enter_mobile), "error");
        } else if (mobileNumberEditText.getText().length() < 10) {
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_enter_valid_mobile), "error");
        } else {
            resendVerificationCode(mobileNumberEditText.getText().toString(), verificationCallbacks, forceResendingToken);
        }
    }
}
