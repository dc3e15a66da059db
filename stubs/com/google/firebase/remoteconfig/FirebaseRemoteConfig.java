// Stand-in for Firebase Remote Config, which no registry reachable here serves: there is no server,
// so a flag holds only the value set through setDefaultsAsync (which only tests call), else false.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        values = new HashMap<>(defaults);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }
}
