// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid), which can't run here
// (it needs Play services' instance-id service): the token of one app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
