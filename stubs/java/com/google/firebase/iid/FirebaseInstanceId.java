// Stand-in for Firebase's FirebaseInstanceId, a push service not served here: no token until one
// is set.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /**
     * Not in Firebase's API.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
