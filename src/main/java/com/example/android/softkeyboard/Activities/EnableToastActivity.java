/*
 * Shows a short hint message about the keyboard over the current screen. It closes after 8 seconds
 * or when the dismiss button is tapped, whichever comes first.
 */
package com.example.android.softkeyboard.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.android.softkeyboard.R;

import databinding.ActivityEnableToastBinding;

public final class EnableToastActivity extends AppCompatActivity {

    private ActivityEnableToastBinding binding;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityEnableToastBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toastLayout.messageText.setText(getString(R.string.easyconfig_getintouch, getString(R.string.keyboard_title)));

        // The 8 second auto-close is the only message this handler carries.
        handler.postDelayed(() -> dismissAfterDelay(this), 8000);
        binding.dismissButton.setOnClickListener(v -> finishOnClick(this, v));
    }

    /**
     * Removes the pending auto-close before finishing, so it cannot fire after the tap.
     */
    private static void finishOnClick(EnableToastActivity activity, View v) {
        activity.handler.removeCallbacksAndMessages(null);
        activity.finish();
    }

    private static void dismissAfterDelay(EnableToastActivity activity) {
        activity.finish();
    }
}
