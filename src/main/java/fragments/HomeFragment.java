/*
 * Builds the home page as one TextView made in code from the inflater's context, showing the
 * home_text string; no layout is inflated and the container is not used.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.android.softkeyboard.R;

/**
 * The home page of HomeActivity.
 */
public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.home_text);
        return text;
    }
}
