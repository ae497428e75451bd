// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls. Sign-in checks the code against the one
// PhoneAuthProvider "sent" for the credential's verification id.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The code is compared locally with PhoneAuthProvider.CODES for the verification id, and the
     * task is already complete; Firebase checks it on its servers and completes later.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String id = credential == null ? null : credential.verificationId;
        String expected = id == null ? null : PhoneAuthProvider.CODES.get(id);
        if (expected == null || !expected.equals(credential.getSmsCode())) {
            return new DoneTask<AuthResult>(null, new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        final FirebaseUser user = new FirebaseUser(PhoneAuthProvider.PHONES.get(id));
        currentUser = user;
        return new DoneTask<AuthResult>(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        }, null);
    }

    public void signOut() {
        currentUser = null;
    }

    /** A task that is already complete; listeners are posted to the main thread. */
    private static class DoneTask<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        DoneTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                // Firebase throws RuntimeExecutionException here; this stub throws a plain
                // RuntimeException.
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
            PhoneAuthProvider.deliver(activity, new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }
    }
}
