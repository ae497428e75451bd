// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
