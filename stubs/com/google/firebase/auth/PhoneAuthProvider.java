/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.PhoneAuthProvider): a sign-in
 * service, not served here and not reachable. Written from the app's callers only: a request
 * "sends" a code and answers on the main looper with a new verification id; the app then sends
 * that id and the code the user typed to its own server.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";

    /** E.164: a plus sign and up to 15 digits, not starting with 0. */
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");

    private static PhoneAuthProvider instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /** Starts a verification of phoneNumber; callbacks run on the main thread while activity lives. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // timeout and unit are ignored here: unlike Firebase, nothing is retrieved automatically,
        // so no wait is timed.
        sendCode(phoneNumber, activity, callbacks, false);
    }

    /** The same with the token of an earlier request: sends the code again. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        sendCode(phoneNumber, activity, callbacks, forceResendingToken != null);
    }

    private void sendCode(final String phoneNumber, final Activity activity,
                          final OnVerificationStateChangedCallbacks callbacks, final boolean resend) {
        mainHandler.post(() -> {
            if (activity.isDestroyed()) {
                return;
            }
            if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
                // A plain FirebaseException here, where Firebase gives
                // FirebaseAuthInvalidCredentialsException.
                callbacks.onVerificationFailed(
                        new FirebaseException("The format of the phone number provided is incorrect: " + phoneNumber));
                return;
            }
            String verificationId = UUID.randomUUID().toString();
            Log.i(TAG, (resend ? "resent" : "sent") + " verification code to " + phoneNumber
                    + " (language " + FirebaseAuth.getInstance().getLanguageCode() + "), verification id " + verificationId);
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
        });
    }

    /** Given with onCodeSent; passing it back asks for the code to be sent again. */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    /** The app's answers to a verification request. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
