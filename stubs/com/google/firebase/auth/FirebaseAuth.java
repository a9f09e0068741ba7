/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): a sign-in
 * service, not served here and not reachable. Written from the app's callers only.
 */
package com.google.firebase.auth;

/** The app's single auth instance; it only keeps the language for verification messages. */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private String languageCode;

    private FirebaseAuth() {
    }

    /**
     * Unlike Firebase, this needs no initialized FirebaseApp.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Language of the SMS the verification would send, e.g. "vi". */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    String getLanguageCode() {
        return languageCode;
    }
}
