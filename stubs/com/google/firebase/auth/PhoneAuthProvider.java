// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls. No SMS is sent: the code is written to the log
// (tag "PhoneAuthProvider", "SMS to <phone>: <code> is your verification code").
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Code sent, and number it was sent to, by verification id. */
    static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    static final Map<String, String> PHONES = new ConcurrentHashMap<String, String>();

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * In this stub the timeout, unit and resend token are ignored, and onVerificationCompleted is
     * never called. In Firebase Auth, the timeout bounds automatic SMS retrieval, the token forces
     * a resend, and instant verification or auto-retrieval can complete sign-in without the user
     * typing the code.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            deliver(activity, new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        CODES.put(verificationId, code);
        PHONES.put(verificationId, phoneNumber);
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code + " is your verification code");
        deliver(activity, new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** Runs r on the main thread, later; dropped if the activity it is bound to is destroyed. */
    static void deliver(final Activity activity, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isDestroyed()) {
                    r.run();
                }
            }
        });
    }
}
