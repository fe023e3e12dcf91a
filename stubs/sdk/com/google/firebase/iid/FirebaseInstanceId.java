// Stand-in for Firebase Instance ID (firebase-iid), which can't run here (it needs Play services'
// instance-id service and looks up outside hosts): issues each Firebase app one random token, kept
// for the life of the process, through a completed Task of the served play-services-tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<>();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, ignored -> new FirebaseInstanceId());
    }

    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> token;
        return Tasks.forResult(result);
    }
}
