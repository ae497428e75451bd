// Stand-in for Firebase (com.google.firebase:firebase-common), which is not served here;
// it holds only the members the app calls.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
