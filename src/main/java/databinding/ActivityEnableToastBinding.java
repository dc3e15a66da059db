/*
 * Inflates the activity_enable_toast layout without a parent and looks up its dismiss button and
 * nested toast layout once. Callers then reach those views through fields and the root through
 * getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.example.android.softkeyboard.R;

/**
 * View binding of layout activity_enable_toast, written by hand: nothing here generates it.
 */
public final class ActivityEnableToastBinding {
    private final View rootView;
    public final Button dismissButton;
    public final EnableToastMessageBinding toastLayout;

    private ActivityEnableToastBinding(View rootView) {
        this.rootView = rootView;
        dismissButton = rootView.findViewById(R.id.dismiss_button);
        toastLayout = EnableToastMessageBinding.bind(rootView.findViewById(R.id.toast_layout));
    }

    public static ActivityEnableToastBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the inflated root itself, detached.
        return new ActivityEnableToastBinding(inflater.inflate(R.layout.activity_enable_toast, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
