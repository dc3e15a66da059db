package com.example.android.softkeyboard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The setup dialog panel: a short message and one button that hides the panel and runs the action.
 */
public class SetupDialog {
    private final View panel;

    public SetupDialog(Activity activity, View panel, Runnable action) {
        this.panel = panel;
        TextView message = panel.findViewById(R.id.setup_dialog_message);
        message.setText(activity.getString(R.string.setup_dialog_message, activity.getString(R.string.app_name)));
        panel.findViewById(R.id.setup_dialog_button).setOnClickListener(v -> {
            dismiss();
            action.run();
        });
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        panel.setVisibility(View.GONE);
    }
}
