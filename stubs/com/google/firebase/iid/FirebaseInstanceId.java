// Stand-in for Firebase Instance ID's FirebaseInstanceId: a device token made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN = UUID.randomUUID().toString();
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return TOKEN;
    }
}
