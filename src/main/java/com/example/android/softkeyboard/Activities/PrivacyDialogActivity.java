/*
 * Shows the privacy layout. Tapping agree stores consent_given through Settings, sets the custom
 * result code and finishes, so the caller learns of the consent from its activity result.
 */
package com.example.android.softkeyboard.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

/**
 * Asks for the privacy consent; agreeing stores it and returns {@link #RESULT_CONSENT_GIVEN}.
 */
public class PrivacyDialogActivity extends AppCompatActivity {
    /**
     * Package-private so that classes in this package can compare results against it.
     */
    static final int RESULT_CONSENT_GIVEN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            Settings.getInstance().setNewConsent("consent_given");
            setResult(RESULT_CONSENT_GIVEN);
            finish();
        });
    }
}
