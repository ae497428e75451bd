/*
 * Sends a password-reset request for an email address. The next button runs validateEmail, which
 * rejects an empty or badly formed address and otherwise calls submitEmail to post it through
 * sendRequest. sendRequest checks connectivity, queues a Volley POST, and passes successful
 * replies and the JSON bodies of server errors to handleResponse. handleResponse shows the
 * server's validation messages, its success message or its failure message. No state is kept
 * between requests; each tap reads the email field afresh.
 */
package com.ralnovia.Activity;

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
import app.util.SmsPatterns;

import com.ralnovia.R;
import com.ralnovia.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends AppCompatActivity {

    ImageButton backButton,nextButton;
    /**
     * The only input. validateEmail checks it and submitEmail then reads it again.
     */
    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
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
        emailEditText = (EditText)findViewById(R.id.email_editText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateEmail();
            }
        });
    }


    //Function used to make HTTP calls
    private void sendRequest(final String url, final Map<String, String> params, final String tag, int method) {
        final String finalServiceURL;
        // When offline, nothing is queued and the connection-lost screen is shown. Otherwise the
        // relative url is appended to the fixed API base.
        if (AppConstants.appUtils.isOnline(getApplicationContext())) {
            finalServiceURL = "https://www.backend.example/ralnovia/api/" + url;
            Request<String> requestToForgetPassword = new StringRequest(
                    method, finalServiceURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("response of activation ", response.toString());
                    // Parsing JSON
                    try {
                        // A reply that is not a JSON object is only logged; the user is shown
                        // nothing.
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
                    // A NoConnectionError is not a ServerError, so it also reaches the else branch
                    // below, which hides the loader.
                    if (volleyError instanceof com.android.volley.NoConnectionError) {
                        AppConstants.appUtils.showMessage(getApplicationContext(), volleyError.getLocalizedMessage(), "error");
                    }
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    // A failed response's body is decoded and handled like a normal response, so
                    // server validation messages are shown; one that is not JSON shows the general
                    // failure message.
                    if (volleyError instanceof ServerError && networkResponse != null) {
                        try {
                            // The charset is taken from the Content-Type header, with UTF-8 when
                            // the header names none.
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
                    // Requests JSON, which both listeners expect to parse as an object.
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
                    // Returns the map built in submitEmail, which Volley form-encodes as the POST
                    // body.
                    return params1;
                }
            };
            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(requestToForgetPassword);
            // A timeout of 6,000,000 ms (100 minutes) per attempt, up to 5 retries, with a backoff
            // multiplier of 1.0.
            requestToForgetPassword.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(6000000, 5, 1.0f));
        }else{
            AppConstants.appUtils.showConnectionLost(ForgetPassActivity.this);
        }
    }

    //Handling response from url
    private void handleResponse(JSONObject jsonObject, String tag) {
        try {
            // An "errors" object wins over "result". Each key's first array element becomes one
            // line of the message; a key whose value is not an array, or is an empty array, is
            // skipped. Example: {"email":["Not registered"]} shows "Not registered". If no key
            // yields text, errorMsg stays null.
            if (jsonObject.has("errors")) {
                //display the first message of each validation error
                JSONObject errors = new JSONObject((jsonObject.getString("errors")).toString());
                String errorMsg = null;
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
                AppConstants.appUtils.showMessage(ForgetPassActivity.this, errorMsg, "error");
            } else if ((jsonObject.getString("result")).equalsIgnoreCase("success")) {
                // A success reply carrying any other tag shows nothing.
                if (tag.equalsIgnoreCase("callToForgetPass_ws")) {
                    AppConstants.appUtils.showMessage(ForgetPassActivity.this, jsonObject.getString("msg"), "success");
                    }
                } else if ((jsonObject.getString("result")).equalsIgnoreCase("success")) {

                } else {
                    AppConstants.appUtils.showMessage(ForgetPassActivity.this, jsonObject.getString("msg"), "error");
                }
        } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    //Submit data to server
    private void submitEmail(){
        KeyboardUtils.hideKeyboard(ForgetPassActivity.this);
        //Getting android id
        String deviceId = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<>();
        // The text is sent as typed, without trimming, after validateEmail has accepted exactly
        // this text.
        params.put("email", "" + emailEditText.getText().toString());

        sendRequest("registration/forgotpassword", params, "callToForgetPass_ws", Request.Method.POST);
    }

    //Function to validate email field
    private void validateEmail() {
        // The empty check comes first so an empty field gets its own message. matches() requires
        // the whole text, not just a substring, to fit the pattern, and + "" turns the pattern
        // into a String.
        if (emailEditText.getText().toString().isEmpty()) {
            AppConstants.appUtils.showMessage(ForgetPassActivity.this, "Enter email address", "error");
        } else if (!emailEditText.getText().toString().matches(SmsPatterns.emailPattern + "")) {
            AppConstants.appUtils.showMessage(ForgetPassActivity.this, "Please Enter Valid Email address", "error");
        } else {
            submitEmail();
        }
    }

}
