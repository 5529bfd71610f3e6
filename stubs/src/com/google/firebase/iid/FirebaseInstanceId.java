// Stand-in for Firebase Instance ID: no push service here, so no token is issued.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;

public final class FirebaseInstanceId {

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        // Firebase caches one instance per app, but this never caches.
        return new FirebaseInstanceId(app);
    }

    public String getToken(String senderId, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
