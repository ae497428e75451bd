/*
 * Login screen: the form is checked locally, then the mobile number and password are posted as
 * form fields through the shared Volley queue. validateForm shows the loader and calls
 * postRequest. The response listener, or the error listener when a server error carries a body,
 * passes the parsed JSON to handleResponse with the name "login". A successful login writes the
 * user fields to the shared preferences editor and replaces the task with MainActivity. Validation
 * errors and other failures appear as toasts. SignUp_Activity and ForgetPassActivity open on top
 * of this screen.
 */
package com.ralnovia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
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

/**
 * Login screen: mobile and password are posted to the backend. On success the user fields are
 * stored as SignUp_Activity stores them and the main screen opens on a new task.
 */
public class Login_Activity extends AppCompatActivity {
    EditText mobileEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both fields are read only when the login button is tapped, in validateForm.
        mobileEditText = (EditText) findViewById(R.id.mobileNumber_editText);
        passwordEditText = (EditText) findViewById(R.id.password_editText);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });
        findViewById(R.id.signup_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These screens open over the login screen, so Back returns here.
                startActivity(new Intent(Login_Activity.this, SignUp_Activity.class));
            }
        });
        findViewById(R.id.forgot_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this, ForgetPassActivity.class));
            }
        });
    }

    /**
     * requestType is a Volley Request.Method constant. name travels to handleResponse to say which
     * call answered. With no active network nothing is sent and only the connection-lost message
     * appears.
     */
    private void postRequest(String strUrl, final Map<String, String> params, final String name, int requestType) {
        if (AppConstants.appUtils.isOnline(this.getApplicationContext())) {
            String url = "https://www.backend.example/ralnovia/api/" + strUrl;

            StringRequest request = new StringRequest(requestType, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("response of login ", response);
                    // The loader is hidden before parsing, so it closes even when the body is not
                    // JSON. In that case the JSONException is only printed.
                    AppUtils.hideLoader();
                    try {
                        handleResponse(new JSONObject(response), name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    AppUtils.hideLoader();
                    if (error instanceof NoConnectionError) {
                        AppConstants.appUtils.showMessage(getApplicationContext(), error.getLocalizedMessage(), "error");
                    }
                    // A server error's body is handled like a normal response.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            // The body is decoded with the charset from the response headers,
                            // falling back to UTF-8 when none is given.
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            handleResponse(new JSONObject(res), name);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppConstants.appUtils.showMessage(getApplicationContext(), error.getLocalizedMessage(), "error");
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Only Accept is set here. The form fields come from getParams.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // The map built in validateForm is returned as is, and Volley encodes it as
                    // the form-encoded POST body.
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(request);
            // Each attempt may take 6,000,000 ms (100 minutes), with up to 5 retries. The backoff
            // multiplier of 1.0 keeps every retry's timeout the same.
            request.setRetryPolicy(new DefaultRetryPolicy(6000000, 5, 1.0f));
        } else {
            AppConstants.appUtils.showConnectionLost(this);
        }
    }

    /**
     * {"errors": {field: [msg, ...]}} shows the first message of each field on its own line;
     * otherwise a successful login stores the user and opens the main screen, and any other
     * result shows its "msg".
     */
    private void handleResponse(JSONObject object, String name) {
        try {
            if (object.has("errors")) {
                JSONObject errObject = object.getJSONObject("errors");
                String error = null;
                for (Iterator<String> keys = errObject.keys(); keys.hasNext(); ) {
                    try {
                        // Each field's value is parsed again as an array. A value that is not an
                        // array, or an empty array where get(0) throws, is skipped. For example,
                        // {"mobile":["taken"],"password":["too short"]} gives "taken\ntoo short",
                        // in the order keys() returns them.
                        JSONArray array = new JSONArray(errObject.get(keys.next()).toString());
                        error = error != null ? error + "\n" + array.get(0).toString() : array.get(0).toString();
                    } catch (JSONException e) {
                        // not an array: skipped
                    }
                }
                // If every field was skipped, error is still null and showMessage shows the
                // general failure text.
                AppConstants.appUtils.showMessage(this, error, "error");
            } else if (object.getString("result").equalsIgnoreCase("success")) {
                // Only the "login" call acts on success. Any other name with a success result does
                // nothing.
                if (name.equalsIgnoreCase("login")) {
                    JSONObject userObj = object.getJSONObject("data");
                    // Home later reads user_id back from AppConstants.prefs. getString throws if a
                    // field is absent from data, which skips the commit and the navigation.
                    AppConstants.prefsEditor.putString("user_id", "" + userObj.getString("id"));
                    AppConstants.prefsEditor.putString("name", "" + userObj.getString("name"));
                    AppConstants.prefsEditor.putString("mobile", "" + userObj.getString("mobile"));
                    AppConstants.prefsEditor.putString("email", "" + userObj.getString("email"));
                    // commit writes synchronously, so the values are stored before MainActivity
                    // starts.
                    AppConstants.prefsEditor.commit();
                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the login screen and everything under it,
                    // so Back from the main screen leaves the app. finish() also ends this
                    // instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                // A body with neither "errors" nor "result" throws JSONException on the result
                // lookup. The exception is only printed, so nothing is shown.
                AppConstants.appUtils.showMessage(this, object.getString("msg"), "error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mobile of exactly 10 characters and a password, checked in that order.
     */
    private void validateForm() {
        // Length counts characters, not digits, so any 10 characters pass the second check. An
        // empty field gets its own message first.
        if (mobileEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(this, getString(R.string.msg_enter_mobile), "error");
        } else if (mobileEditText.getText().length() != 10) {
            AppConstants.appUtils.showMessage(this, getString(R.string.msg_enter_valid_mobile), "error");
        } else if (passwordEditText.getText().length() == 0) {
            AppConstants.appUtils.showMessage(this, getString(R.string.msg_enter_pass), "error");
        } else {
            KeyboardUtils.hideKeyboard(this);
            // The loader stays up until the response or error listener hides it.
            AppUtils.showLoader(this, "Loading...");
            Map<String, String> params = new HashMap<>();
            // "" + turns each field's Editable into its plain text.
            params.put("mobile", "" + mobileEditText.getText());
            params.put("password", "" + passwordEditText.getText());
            postRequest("Api_login/login", params, "login", Request.Method.POST);
        }
    }
}
