// Stand-in for Firebase's instance id (not served here): with no messaging server to hand one
// out, there is no token yet, and getToken answers null as the real one does before it has one.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
