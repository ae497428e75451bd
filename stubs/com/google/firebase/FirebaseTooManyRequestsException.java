// Stand-in for Firebase (com.google.firebase:firebase-common), which is not served here;
// it holds only the members the app calls.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
