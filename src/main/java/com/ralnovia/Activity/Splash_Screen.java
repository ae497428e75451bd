package com.ralnovia.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;

import com.ralnovia.R;

/**
 * Shows the splash for about 3 seconds. It then opens the main screen if a "user_id" was stored at
 * login, or the intro otherwise, which ends on the login screen.
 */
public class Splash_Screen extends AppCompatActivity {
    Thread splashThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        final String userId = AppConstants.prefs.getString("user_id", null);
        splashThread = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Thirty 100 ms sleeps make the 3-second wait.
                    while (waited < 3000) {
                        sleep(100);
                        waited += 100;
                    }
                    if (userId != null) {
                        Intent intent = new Intent(Splash_Screen.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(Splash_Screen.this, IntroActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an interrupt, so the splash never stays on the back stack.
                    finish();
                }
            }
        };
        splashThread.start();
    }

    /**
     * A splash left before its 3 seconds opens no screen.
     */
    @Override
    protected void onDestroy() {
        splashThread.interrupt();
        super.onDestroy();
    }
}
