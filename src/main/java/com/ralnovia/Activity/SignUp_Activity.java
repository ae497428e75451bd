/*
 * Registers a user after phone verification. Typing a 10-digit mobile number starts Firebase phone
 * verification. The code, typed or auto-filled into the OTP field, is turned into a credential and
 * signed in, and a successful sign-in sets the verified flag. A countdown service drives the
 * Resend button through broadcasts, which are received only while the screen is resumed. When Next
 * passes validateForm and the number is verified, the form is posted with Volley; a successful
 * registration triggers a login request, whose user data is stored in shared preferences before
 * MainActivity replaces the task. The text watcher, the verification callbacks and the network
 * handlers all share the activity's fields for number, verification id and verified state.
 */
package com.ralnovia.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.ralnovia.R;
import com.ralnovia.Service.TimerService;
import com.ralnovia.app.AppController;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for both the mobile and OTP fields, so onTextChanged runs for edits
 * in either one.
 */
public class SignUp_Activity extends AppCompatActivity implements TextWatcher {
 EditText mobileEditText, otpEditText, passwordEditText, emailEditText, confirmPasswordEditText;
    ImageButton nextButton;
    TextView loginText, verifiedText;
    protected static final String TAG = SignUp_Activity.class.getSimpleName();
    /**
     * Set in onCreate before any verification can start, and used by signInWithCredential.
     */
    FirebaseAuth auth = null;
    /**
     * Ensures only one OTP request is sent each time the mobile field reaches 10 characters. It is
     * reset when the field drops below 10; a different 10-digit number is requested anew.
     */
    boolean otpRequested = false;
    /**
     * Token from onCodeSent, passed to resendVerificationCode so Firebase sends a new code; it
     * stays null until a first code is sent.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set in onCodeSent and used by buildCredentialAndSignIn. It stays null until a code has been
     * sent, and goes back to null when the number changes.
     */
    String verificationId;
    /**
     * Last 10-digit number a code was requested for. onTextChanged compares against it to detect a
     * changed number, and writes it back when the input grows past 10 characters.
     */
    String lastMobile;
    /**
     * Also serves as the countdown display: updateCountdown writes mm:ss into its text while it is
     * disabled.
     */
    Button resendButton;
    /**
     * Most recent credential, either from auto-verification or built from the typed code.
     */
    PhoneAuthCredential credential;
    /**
     * Set true only after a successful sign-in with the phone credential, and cleared when a code
     * is requested for a number. validateForm calls register() only while this is true.
     */
    boolean verified;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        // Must exist before any callback can reach signInWithCredential.
        auth = FirebaseAuth.getInstance();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons and is defined from API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_color));
            }
        }
        // Sets the initial hidden state and attaches every listener; without it the form does
        // nothing.
        bindViews();
    }
    /**
     * Receives the results of both sendVerificationCode and resendVerificationCode; Firebase calls
     * back on the activity passed to verifyPhoneNumber.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.w(TAG, "onVerificationFailed", e);
            // Every failure gets a toast with the raw Firebase message; the two exception types
            // below also get an app message.
            Toast.makeText(SignUp_Activity.this,e.getMessage(),Toast.LENGTH_LONG).show();
            AppUtils.hideLoader();
            if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                AppConstants.appUtils.showMessage(SignUp_Activity.this,e.getLocalizedMessage(), "error");
            } else if (e instanceof FirebaseTooManyRequestsException) {
                AppConstants.appUtils.showMessage(SignUp_Activity.this,
                        getResources().getString(R.string.sms_qutoa_exceeded_alert),
                        "error");
            }
        }
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            Log.d(TAG, "onVerificationCompleted:" + credential);
            // Stored in the field so later steps refer to the same credential.
            SignUp_Activity.this.credential = credential;
            // A non-null SMS code means the code was retrieved on the device. It is written into
            // the OTP field and then checked through the same path as a typed code. Writing the
            // field also re-enters onTextChanged.
            if (SignUp_Activity.this.credential.getSmsCode() != null) {
                otpEditText.setText(SignUp_Activity.this.credential.getSmsCode());
                buildCredentialAndSignIn();
            } else {
                AppUtils.hideLoader();
                signInWithCredential(credential);
            }
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            Log.d(TAG, "onCodeSent:" + verificationId);
            // buildCredentialAndSignIn needs this id; until it is set, typed codes are not
            // checked.
            SignUp_Activity.this.verificationId = verificationId;
            SignUp_Activity.this.resendToken = token;
            AppUtils.hideLoader();
            AppConstants.appUtils.showMessage(SignUp_Activity.this, getResources().getString(R.string.otp_Sent), "success");
            // Clears any stale code. The empty text cannot trigger a sign-in in onTextChanged,
            // because it is shorter than 6 characters.
            otpEditText.setText("");
            // Starts the countdown that keeps Resend disabled until it ends.
            startTimer();
        }
    };

    /**
     * On success, marks the number verified, shows the verified label, hides Resend and stops the
     * countdown. On failure, the loader is hidden; an invalid code shows its own message, any other
     * failure the general one.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        AppUtils.showLoader(this, "Authenticating...");
        // Because the listener is bound to this activity, Firebase drops it when the activity
        // stops.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInWithCredential:success");
                    task.getResult().getUser();
                    AppUtils.hideLoader();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verified = true;
                            verifiedText.setVisibility(View.VISIBLE);
                            resendButton.setVisibility(View.GONE);
                            stopTimer();
                        }
                    });
                } else {
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    AppUtils.hideLoader();
                    if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                        AppConstants.appUtils.showMessage(SignUp_Activity.this, task.getException().getLocalizedMessage(), "error");
                    } else {
                        AppConstants.appUtils.showMessage(SignUp_Activity.this, getString(R.string.msg_request_failed), "error");
                    }
                }
            }
        });
    }

    private void sendVerificationCode(String number, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        // The field holds only the 10 local digits, so "+91" is prepended here. Firebase waits up
        // to 60 seconds for automatic code retrieval.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + number,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                callbacks);        // OnVerificationStateChangedCallbacks

    }
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks, PhoneAuthProvider.ForceResendingToken token) {
        // Works like sendVerificationCode, but passing the token from onCodeSent makes Firebase
        // send a new SMS for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                callbacks,           // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    /**
     * Posts params as a form to the backend path strUrl. name tags the request ("login" or
     * "register"), so handleResponse knows which follow-up to run. When offline, no request is
     * made and the connection-lost notice is shown instead.
     */
    private void postRequest(String strUrl, final Map<String, String> params, final String name, int requestType) {
        if (AppConstants.appUtils.isOnline(this.getApplicationContext())) {
            // strUrl is appended to a fixed base, for example "Api_login/login".
            String url = "https://www.backend.example/ralnovia/api/" + strUrl;

            StringRequest jsonObjReq = new StringRequest(requestType, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response of activation ", response.toString());
                    AppUtils.hideLoader();
                    try {
                        // A success body must be a JSON object. Any other body is only logged, and
                        // the user sees no message.
                        JSONObject object = new JSONObject(response.toString());
                        handleResponse(object, name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.VolleyLog.d("volley", "Error: " + error.getMessage());
                    error.printStackTrace();
                    AppUtils.hideLoader();
                    if (error instanceof com.android.volley.NoConnectionError) {
                        AppConstants.appUtils.showMessage(SignUp_Activity.this.getApplicationContext(), error.getLocalizedMessage(), "error");
                    }
                    // For this error type with a body, the body is parsed and handled like a
                    // normal response, so server validation errors under "errors" reach the user; a
                    // body that is not JSON shows the general failure message. Without a charset
                    // header the body is decoded as UTF-8.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof com.android.volley.ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            handleResponse(obj, name);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                            AppConstants.appUtils.showMessage(SignUp_Activity.this.getApplicationContext(), getString(R.string.msg_request_failed), "error");
                        }
                    } else {
                        AppConstants.appUtils.showMessage(SignUp_Activity.this.getApplicationContext(), error.getLocalizedMessage(), "error");
                        AppUtils.hideLoader();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams = params;
                    return requestParams;
                }
            };

            // Volley delivers the response and error callbacks on the main thread, so they can
            // touch views.
            AppController.getInstance().addToRequestQueue(jsonObjReq);
            // Timeout 30,000 ms, no retry, so a registration is never posted twice.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        } else {
            AppConstants.appUtils.showConnectionLost(this);
        }

    }

    /**
     * Two response shapes are handled. First, {"errors": {field: [msg, ...]}}: the first message
     * of each field is joined with newlines in key iteration order. For example,
     * {"mobile":["taken"],"email":["invalid"]} gives "taken\ninvalid". Fields whose value is not
     * an array are skipped. If none yields a message, the general one is shown. Second, {"result": ...,
     * "data" or "msg"}. Any missing required key throws JSONException, which is only logged.
     */
    private void handleResponse(JSONObject object, String name) {
        try {
            String error = null;
            if (object.has("errors")) {
                JSONObject errObject = new JSONObject(object.getString("errors").toString());
                Iterator<String> keys = errObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    try {
                        // Only the first message of each field is taken. A field whose value is an
                        // empty array also throws at get(0) and is skipped.
                        JSONArray array = new JSONArray(errObject.get(key).toString());
                        if (error != null) {
                            error = error + "\n" + array.get(0).toString();
                        } else {
                            error = array.get(0).toString();
                        }


                    } catch (JSONException e) {

                    }
                }
                AppConstants.appUtils.showMessage(this, error, "error");
            } else {
                JSONObject userObj;
                // A response without "errors" must carry "result"; any value other than success
                // falls through to the "msg" branch.
                String result = object.getString("result");
                if (result.equalsIgnoreCase("success")) {
                    if (name.equalsIgnoreCase("login")) {
                        String user_id, userName, mobile, email;
                        // On login success the user record under "data" is saved. Splash_Screen
                        // checks "user_id" to skip login on the next start.
                        userObj = new JSONObject(object.getString("data").toString());

                        user_id = userObj.getString("id");
                        userName = userObj.getString("name");
                        mobile = userObj.getString("mobile");
                        email = userObj.getString("email");

                        AppConstants.prefsEditor.putString("user_id", "" + user_id);
                        AppConstants.prefsEditor.putString("name", "" + userName);
                        AppConstants.prefsEditor.putString("mobile", "" + mobile);
                        AppConstants.prefsEditor.putString("email", "" + email);
                        AppConstants.prefsEditor.apply();
                        AppConstants.prefsEditor.commit();
                        // Runs only after the prefs are written, so MainActivity can read the
                        // stored user.
                        navigateToMain();
                    }
                    if (name.equalsIgnoreCase("register")) {
                        // Registration success is followed by a login with the same mobile and
                        // password. That "login" response then stores the user and opens
                        // MainActivity.
                        login();
                    }

                } else {
                    // A failure response must include "msg", which is shown as the error.
                    String msg = object.getString("msg");
                    if (result.equalsIgnoreCase("success")) {

                    } else {
                        AppConstants.appUtils.showMessage(this, msg, "error");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty or null input is rejected before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    private void restartActivity(Intent intent) {
        // NEW_TASK with CLEAR_TASK removes every earlier activity, so Back from the new screen
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Handles one countdown broadcast. The "countdown" extra carries the milliseconds left and
     * defaults to 0; broadcasts without extras are ignored.
     */
    private void updateCountdown(Intent i) {
        if (i.getExtras() != null) {
            long millisUntilFinished = i.getLongExtra("countdown", 0);

            Log.i(TAG, "Video seconds remaining: " + millisUntilFinished / 1000);
            // This is integer division, so anything from 1000 to 1999 ms counts as one second
            // left. At that point the service is stopped and Resend is enabled.
            if (millisUntilFinished / 1000 == 1) {
                stopService(new Intent(this, TimerService.class));
                resendButton.setText("Resend");
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(true);
            }else {
                // Formats minutes within the hour and seconds within the minute. For 75,000 ms, 1
                // minute minus 0 hours gives 01, and 75 seconds minus 60 gives 15, so the text is
                // "01:15".
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                resendButton.setText("" + hms);
                resendButton.setVisibility(View.VISIBLE);
                // Kept disabled while counting, so no resend can start mid-countdown.
                resendButton.setEnabled(false);
            }
        }
    }
    /**
     * Logs in with the current mobile and password; the "login" tag makes handleResponse store the
     * user and open MainActivity.
     */
    private void login() {
        KeyboardUtils.showKeyboard(this);
        AppUtils.showLoader(this, "Loading...");
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "" + mobileEditText.getText());
        params.put("password", "" + passwordEditText.getText());
        postRequest("Api_login/login", params, "login", Request.Method.POST);
    }
    /**
     * Sends mobile, password and email; the other profile fields go as empty strings. Called only
     * from validateForm, once every check passes and verified is true.
     */
    private void register() {
        KeyboardUtils.showKeyboard(this);
        AppUtils.showLoader(this, "Loading...");
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "" + mobileEditText.getText());
        params.put("password", "" + passwordEditText.getText());
        params.put("email", "" + emailEditText.getText());
        params.put("name", "" + "");
        params.put("idimg", "" + "");
        params.put("pan_number", "" + "");
        params.put("gender", "" + "");
        params.put("date_of_birth", "" + "");
        postRequest("registration/signup", params, "register", Request.Method.POST);
    }
    private void navigateToMain() {
        Intent intent = new Intent(SignUp_Activity.this, MainActivity.class);
        restartActivity(intent);
    }
    /**
     * Looks up the views and sets the starting state: Resend and the verified label hidden, and
     * verified false.
     */
    private void bindViews() {
        mobileEditText = (EditText) findViewById(R.id.mobileNumber_editText);
        otpEditText = (EditText) findViewById(R.id.otp_editText);
        passwordEditText = (EditText) findViewById(R.id.password_editText);
        emailEditText = (EditText) findViewById(R.id.email_editText);
        confirmPasswordEditText = (EditText) findViewById(R.id.Confirmpassword_editText);
        verifiedText = (TextView) findViewById(R.id.tv_verified);
        nextButton = (ImageButton) findViewById(R.id.next_button);
        loginText = (TextView) findViewById(R.id.login_text);
        resendButton = (Button) findViewById(R.id.btn_resend);
        resendButton.setVisibility(View.GONE);
        verified = false;
        verifiedText.setVisibility(View.GONE);
        // Both fields share one watcher; see onTextChanged.
        mobileEditText.addTextChangedListener(this);
        otpEditText.addTextChangedListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen without animation; this screen stays on the back stack.
                Intent intent = new Intent(SignUp_Activity.this, Login_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        // Signs out any current Firebase user, so a phone sign-in from earlier is not carried
        // over; verified already starts false.
        FirebaseAuth.getInstance().signOut();
    }
    /**
     * Forwards each countdown broadcast to updateCountdown.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCountdown(intent);
        }
    };
    private void startTimer() {
        // Countdown ticks arrive through otpReceiver. They end when the service is stopped,
        // whether here, in updateCountdown or in onTextChanged.
        startService(new Intent(getApplicationContext(), TimerService.class));
    }
    private void stopTimer() {
       stopService(new Intent(this, TimerService.class));
    }
    /**
     * Checks the fields in a fixed order and shows only the first problem: mobile present and
     * exactly 10 characters, email present and valid, OTP present and exactly 6 characters,
     * password and confirmation present and equal, then the verified flag. For example, a 9-digit
     * number shows the valid-mobile message even if every other field is empty.
     */
    private void validateForm() {
        // Clears any loader left from an earlier step before a message is shown.
        AppUtils.hideLoader();
        if (mobileEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_mobile), "error");
        } else if (mobileEditText.getText().length() >= 10 && mobileEditText.getText().length() <= 10) {
            if (emailEditText.getText().length() == 0) {
                AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enteremail), "error");
            } else if (!isValidEmail(emailEditText.getText())) {
                AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_valid_email), "error");
            } else if (otpEditText.getText().length() == 0) {
                AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_otp), "error");
            } else if (otpEditText.getText().length() >= 6 && otpEditText.getText().length() <= 6) {
                if (passwordEditText.getText().length() == 0) {
                    AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_pass), "error");
                } else if (confirmPasswordEditText.getText().length() == 0) {
                    AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_conf_pass), "error");
                } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_pass_not_match), "error");
                } else {
                    if(verified){
                        register();
                    }else{
                        AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_verify_mobile), "error");
                    }
                }
            } else {
                AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_check_otp), "error");
            }
        } else {
            AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_valid_mobile), "error");
        }
    }
    private void buildCredentialAndSignIn() {
        // Uses whatever the OTP field holds now. verificationId must already be set; onTextChanged
        // checks this before calling.
        final String code = otpEditText.getText().toString();
        credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Countdown updates are received only between onResume and onPause.
        registerReceiver(otpReceiver, new IntentFilter(TimerService.COUNTDOWN_BR));
        Log.i(TAG, "Registered broacast receiver");
    }
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(otpReceiver);
        Log.i(TAG, "Unregistered broacast receiver");
    }
    @Override
    public void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and ignored here.
            unregisterReceiver(otpReceiver);
        } catch (Exception e) {
            // Receiver was probably already unregistered in onPause()
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "Stopped service");
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The s argument is not used. The mobile field is read directly, because this watcher also
        // runs for OTP edits.
        String mobile = mobileEditText.getText().toString();
        if (mobileEditText.getText().length() == 10) {
            // A request is sent when none is pending or the 10 digits differ from lastMobile.
            // Editing only the OTP field while the number stays the same sends nothing.
            if (!otpRequested || !mobile.equals(lastMobile)) {
                otpRequested = true;
                lastMobile = mobile;
                // A new number invalidates any earlier verification and code.
                verified = false;
                verificationId = null;
                verifiedText.setVisibility(View.GONE);
                AppUtils.showLoader(this, "Loading...");
                KeyboardUtils.showKeyboard(this);
                sendVerificationCode(mobileEditText.getText().toString(), verificationCallbacks);
                // Resend appears but stays disabled until the countdown ends.
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(false);
            }
        } else if (mobileEditText.getText().length() > 10) {
            // setText re-enters this method with lastMobile's 10 characters. otpRequested is still
            // true, so no second request is sent.
            mobileEditText.setText(lastMobile);
            KeyboardUtils.showKeyboard(this);
        } else if (mobileEditText.getText().length() < 10) {
            // Dropping below 10 characters forgets the pending code and stops the countdown, so
            // completing the number again sends a fresh request.
            otpRequested = false;
            verificationId = null;
            resendButton.setVisibility(View.GONE);
            stopService(new Intent(this, TimerService.class));
        }
        // While the OTP field holds 6 or more characters and a code has been sent for this number,
        // every change in either field attempts a sign-in.
        if (otpEditText.getText().length() >= 6 && verificationId != null) {
            buildCredentialAndSignIn();
        }
    }
    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Resends a code using the token from onCodeSent. Verification state is cleared and Resend is
     * disabled before the length check, so an empty or short number also leaves Resend visible but
     * disabled. A check of >= 10 is enough, because onTextChanged keeps the field at 10
     * characters.
     */
    public void btnOTPClicked(View view) {
        resendButton.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        verified = false;
        verifiedText.setVisibility(View.GONE);
        if (mobileEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_mobile), "error");
        } else if (mobileEditText.getText().length() >= 10) {
            resendVerificationCode(
                    mobileEditText.getText()
                            .toString(),
                    verificationCallbacks,
                    resendToken);
        } else {
            AppConstants.appUtils.showMessage(this, getResources().getString(R.string.msg_enter_valid_mobile), "error");
        }
    }
}
