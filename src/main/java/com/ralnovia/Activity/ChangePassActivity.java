/*
 * Lets a signed-in user change their password. The next button runs validateInputs, which checks
 * the three fields locally and calls submitPasswordChange only when every check passes.
 * submitPasswordChange builds the form fields and hands them to sendRequest. sendRequest posts
 * them with Volley when the device is online. It routes both normal replies and the JSON bodies of
 * server errors into handleResponse, which turns an "errors" object, a success result or a failure
 * "msg" into a message for the user. The user id is read from the "APP_SHARED" preferences in
 * onCreate, before any click can submit the form.
 */
package com.ralnovia.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.KeyboardUtils;

import com.ralnovia.R;
import com.ralnovia.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends AppCompatActivity {

    ImageButton backButton,nextButton;
    EditText oldPassEditText,newPassEditText,confirmPassEditText;
    /**
     * Static, so it is shared by every instance of this activity and reassigned by each onCreate.
     */
    static SharedPreferences sharedPreferences;
    /**
     * Set once in onCreate; null when no "user_id" is stored.
     */
    String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        // Every version gets a light status bar. Versions before API 23 also set the bar colour
        // from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.background_color));
            }
        }

        backButton = (ImageButton)findViewById(R.id.back_button);
        nextButton = (ImageButton)findViewById(R.id.next_button);
        oldPassEditText = (EditText)findViewById(R.id.oldPass_editText);
        newPassEditText = (EditText)findViewById(R.id.newPass_editText);
        confirmPassEditText = (EditText)findViewById(R.id.confirmPass_editText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });

        sharedPreferences = getSharedPreferences("APP_SHARED", Context.MODE_PRIVATE);
        // If no id is stored, userId stays null and submitPasswordChange later sends the text
        // "null", since "" + null yields that string.
        userId = sharedPreferences.getString("user_id",null);
    }

    //Function used to make HTTP calls
    private void sendRequest(final String url, final Map<String, String> params, final String tag, int method) {
        final String finalServiceURL;
        // When offline, nothing is queued and the connection-lost screen is shown instead. When
        // online, the relative url is appended to the fixed API base.
        if (AppConstants.appUtils.isOnline(getApplicationContext())) {
            finalServiceURL = "https://www.backend.example/ralnovia/api/" + url;
            Request<String> requestToChangePassword = new StringRequest(
                    method, finalServiceURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("response of activation ", response.toString());
                    // Parsing JSON
                    try {
                        // A reply that is not a JSON object is only logged, so the user sees no
                        // message for it.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        handleResponse(jsonObject, tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    VolleyLog.d("volley", "Error: " + volleyError.getMessage());
                    volleyError.printStackTrace();
                    // A NoConnectionError is not a ServerError, so after this message it also
                    // takes the else branch below, which hides the loader.
                    if (volleyError instanceof com.android.volley.NoConnectionError) {
                        AppConstants.appUtils.showMessage(getApplicationContext(), volleyError.getLocalizedMessage(), "error");
                    }
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    // The body of a failed response is decoded and passed to handleResponse, so a
                    // JSON error payload reaches the user like a normal response. If it is not
                    // JSON, the general failure message is shown.
                    if (volleyError instanceof ServerError && networkResponse != null) {
                        try {
                            // The charset comes from the response's Content-Type header, falling
                            // back to UTF-8 when the header names none.
                            String responseBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject jsonObject = new JSONObject(responseBody);
                            handleResponse(jsonObject, tag);
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // returned data is not JSONObject?

                            e.printStackTrace();
                            AppConstants.appUtils.showMessage(getApplicationContext(), getString(R.string.msg_request_failed), "error");
                        }
                    } else {
                        // Any other error shows its message (the general one if it has none) and
                        // hides the loader.
                        AppConstants.appUtils.showMessage(getApplicationContext(), volleyError.getLocalizedMessage(), "error");
                        AppUtils.hideLoader();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Asks the server for JSON, which both listeners parse as a JSONObject.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    return params;
                }

                //Post parameters
                @Override
                protected Map<String, String> getParams() {
                    //Creating parameters
                    Map<String, String> params1 = new HashMap<>();
                    //Adding parameters
                    params1 = params;
                    // Volley form-encodes these pairs as the POST body; the map is the one built
                    // by submitPasswordChange.
                    return params1;
                }
            };
            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(requestToChangePassword);
            // Thirty-second timeout, no retries and a backoff multiplier of 1.0.
            requestToChangePassword.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0f));
        }else{
            AppConstants.appUtils.showConnectionLost(ChangePassActivity.this);
        }
    }

    //Handling response from url
    private void handleResponse(JSONObject jsonObject, String tag) {
        // Each reply yields at most one message. A "success" result shows "msg" only for the
        // change-password tag, and any other result shows "msg" as an error. A reply with neither
        // "errors" nor "result", or one missing "msg", throws JSONException here and is only
        // logged.
        try {
            // Each key of "errors" should hold an array, and its first element is taken. Messages
            // are joined with newlines. A key whose value is not an array is skipped. If no key
            // yields a message, errorMsg stays null and the general message shows.
            if (jsonObject.has("errors")) {
                //display the first message of each validation error
                JSONObject errors = new JSONObject((jsonObject.getString("errors")).toString());
                // If "errors" is not a JSON object, the parse above throws, and the outer catch
                // only logs it, so no message shows.
                String errorMsg = null;
                // Example: {"old_password":["Wrong password"],"new_password":["Too short","Weak"]}
                // yields "Wrong password\nToo short", in the order keys() returns them. An empty
                // array throws at get(0), so that key is skipped.
                for (Iterator iterator = errors.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    try {
                        JSONArray jsonArray = new JSONArray(errors.get(key).toString());
                        if (errorMsg != null) {
                            errorMsg = errorMsg + "\n" + jsonArray.get(0).toString();
                        } else {
                            errorMsg = jsonArray.get(0).toString();
                        }
                    } catch (JSONException ex) {

                    }
                }
                AppConstants.appUtils.showMessage(ChangePassActivity.this, errorMsg, "error");
            } else if ((jsonObject.getString("result")).equalsIgnoreCase("success")) {
                // A success reply carrying any other tag shows nothing.
                if (tag.equalsIgnoreCase("callToChangePass_ws")) {
                    AppConstants.appUtils.showMessage(ChangePassActivity.this, jsonObject.getString("msg"), "success");
                }
            } else if ((jsonObject.getString("result")).equalsIgnoreCase("success")) {

            } else {
                AppConstants.appUtils.showMessage(ChangePassActivity.this, jsonObject.getString("msg"), "error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Submit data to server
    private void submitPasswordChange(){
        KeyboardUtils.hideKeyboard(ChangePassActivity.this);
        //Getting android id
        String deviceId = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<>();
        // Every value is prefixed with "" so the map always holds Strings, even when userId is
        // null.
        params.put("user_id", ""+userId);
        params.put("old_password", "" + oldPassEditText.getText().toString());
        // new_password takes the confirm field. validateInputs has already required it to equal
        // the new field, so both hold the same text.
        params.put("new_password", "" + confirmPassEditText.getText().toString());

        sendRequest("api_changepassword/changePassword", params, "callToChangePass_ws", Request.Method.POST);
    }

    //Function to validate password fields
    private void validateInputs() {
        // Checks run in this order, and only the first failure is shown: an empty old or new
        // field, an empty confirm field, new differing from confirm, then old equal to the new
        // password. Example: old "abc", new "abc" and confirm "abc" pass the first three checks
        // and stop at the fourth.
        if (oldPassEditText.getText().length() == 0 || newPassEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(ChangePassActivity.this, getResources().getString(R.string.msg_enter_pass), "error");
        }else if (confirmPassEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(ChangePassActivity.this, getResources().getString(R.string.msg_enter_conf_pass), "error");
        } else if (!(newPassEditText.getText().toString()).equals(confirmPassEditText.getText().toString())) {
            AppConstants.appUtils.showMessage(ChangePassActivity.this, getResources().getString(R.string.msg_pass_not_match), "error");
        }
        else if ((oldPassEditText.getText().toString()).equals(confirmPassEditText.getText().toString())) {
            // Confirm already equals new at this point, so this compares the old password with the
            // new one; the comparison is case-sensitive.
            AppConstants.appUtils.showMessage(ChangePassActivity.this, "Old Password & New Password should not same", "error");
        } else {
            submitPasswordChange();
        }
    }
}
