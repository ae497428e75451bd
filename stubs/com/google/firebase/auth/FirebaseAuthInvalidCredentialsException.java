// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    /** code is the error code (e.g. "ERROR_INVALID_PHONE_NUMBER"); the message is what the app shows. */
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(message);
    }
}
