// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here;
// it holds only the members the app calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
