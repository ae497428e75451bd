package com.ralnovia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * Counts 60 seconds down for the SMS code's Resend button. Every second it broadcasts
 * "com.ralnovia.VideoService" with the milliseconds left in the long extra "countdown", and at the
 * end once more with 1000, the value the screens take for the end, for a screen that missed that
 * tick. The count stops with the service.
 */
public class TimerService extends Service {
    public static final String COUNTDOWN_BR = "com.ralnovia.VideoService";
    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendBroadcast(new Intent(COUNTDOWN_BR).putExtra("countdown", millisUntilFinished));
            }

            @Override
            public void onFinish() {
                sendBroadcast(new Intent(COUNTDOWN_BR).putExtra("countdown", 1000L));
                stopSelf();
            }
        };
        timer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
