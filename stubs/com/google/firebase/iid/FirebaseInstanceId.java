// Stand-in for Firebase Instance ID (firebase-iid): gives this app instance a random push token,
// kept for the life of the process, in a real play-services Task; no Google service is reached.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /** Test-only: when set, getInstanceId() fails with it, as without Google Play services. */
    private static Exception failure;

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] key = new byte[105];
        random.nextBytes(id);
        random.nextBytes(key);
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        // Same shape as an FCM registration token: "<instance id>:APA91b<key>".
        this.token = Base64.encodeToString(id, flags) + ":APA91b" + Base64.encodeToString(key, flags);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Test-only switch: a test makes the token requests fail (null makes them succeed again). */
    public static void setFailure(Exception exception) {
        failure = exception;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
