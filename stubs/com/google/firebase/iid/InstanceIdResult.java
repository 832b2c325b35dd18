// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid): the push token of this app
// instance.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
