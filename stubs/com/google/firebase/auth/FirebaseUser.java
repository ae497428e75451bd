// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
