/*
 * Inflates the premium layout, keeps its status text and buy button in fields, and wires the
 * button to open PremiumfeaturesActivity. setPremiumAvailable switches the text and hides the
 * button when premium is not available. It reads those fields, so it must be called after
 * onCreateView. onTabSelected only logs an event.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.R;

import utils.EventLogger;

/**
 * The premium page of HomeActivity: shows whether premium can be bought, and opens it when it can.
 */
public class PremiumFragment extends Fragment {
    private TextView status;
    private View button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        status = view.findViewById(R.id.premium_status);
        button = view.findViewById(R.id.premium_button);
        button.setOnClickListener(v -> startActivity(new Intent(getContext(), PremiumfeaturesActivity.class)));
        return view;
    }

    public void setPremiumAvailable(boolean available) {
        status.setText(available ? R.string.premium_available : R.string.premium_unavailable);
        // GONE rather than INVISIBLE, so the button also gives up its space in the layout.
        button.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    public void onTabSelected() {
        EventLogger.logEvent(getContext(), "premium_tab_selected");
    }
}
