/*
 * Initialises Settings with the application at process start, before any activity reads
 * preferences.
 */
package com.example.android.softkeyboard;

import android.app.Application;

import com.android.inputmethod.latin.settings.Settings;

public class KeyboardApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.init(this);
    }
}
