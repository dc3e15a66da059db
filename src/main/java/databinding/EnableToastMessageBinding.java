package databinding;

import android.view.View;
import android.widget.TextView;

import com.example.android.softkeyboard.R;

/**
 * View binding of layout enable_toast_message, written by hand: nothing here generates it.
 */
public final class EnableToastMessageBinding {
    public final TextView messageText;

    private EnableToastMessageBinding(View rootView) {
        messageText = rootView.findViewById(R.id.message_text);
    }

    static EnableToastMessageBinding bind(View rootView) {
        return new EnableToastMessageBinding(rootView);
    }
}
