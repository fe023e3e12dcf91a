// Stand-in for Firebase's FirebaseApp (firebase-common), which can't run here (it needs
// Play services' resources and services): one app per name, made the first time that it is asked for.
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp getInstance(String name) {
        return apps.computeIfAbsent(name, ignored -> new FirebaseApp());
    }
}
