/*
 * Sets up shared state at process start: onCreate records the instance and fills AppConstants with
 * the shared preferences, their editor and an AppUtils, so these exist once the application is
 * created. Requests go through addToRequestQueue.
 */
package com.ralnovia.app;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.util.AppConstants;
import app.util.AppUtils;

/**
 * The application: fills AppConstants on start and holds the one Volley request queue.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConstants.prefs = getSharedPreferences("APP_SHARED", Context.MODE_PRIVATE);
        AppConstants.prefsEditor = AppConstants.prefs.edit();
        AppConstants.appUtils = new AppUtils();
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Created on first use from the application context and reused for every later
            // request.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
