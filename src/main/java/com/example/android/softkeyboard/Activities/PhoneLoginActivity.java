package com.example.android.softkeyboard.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.android.softkeyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks for the user's phone number when the remote flag requires a login; no sign-in service is
 * rebuilt here, so a number given finishes the screen with RESULT_OK.
 */
public class PhoneLoginActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public boolean isLoginRequired() {
            return FirebaseRemoteConfig.getInstance().getBoolean("login_required");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        EditText phoneNumber = findViewById(R.id.phone_number);
        findViewById(R.id.phone_login_button).setOnClickListener(v -> {
            if (TextUtils.isEmpty(phoneNumber.getText())) {
                Toast.makeText(this, R.string.phone_empty, Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
