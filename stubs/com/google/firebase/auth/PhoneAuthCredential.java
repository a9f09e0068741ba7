/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.PhoneAuthCredential): a sign-in
 * service, not served here and not reachable. Written from the app's callers only; the app only
 * receives it in onVerificationCompleted, which this stand-in never calls (no automatic SMS
 * retrieval).
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    PhoneAuthCredential() {
    }
}
