/* Stand-in for Firebase's app registry (Play services are not on these machines): keeps each app under its name. */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> sApps = new HashMap<>();
    private final FirebaseOptions mOptions;

    private FirebaseApp(FirebaseOptions options) {
        mOptions = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(options);
        // Firebase throws IllegalStateException on a reused name; this stub replaces the app.
        sApps.put(name, app);
        return app;
    }

    public static FirebaseApp getInstance(String name) {
        return sApps.get(name);
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
