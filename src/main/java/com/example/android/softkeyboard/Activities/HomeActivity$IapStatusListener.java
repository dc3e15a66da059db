package com.example.android.softkeyboard.Activities;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import fragments.PremiumFragment;

class HomeActivity$IapStatusListener implements Settings.IAPStatusListener {
    HomeActivity$IapStatusListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onResult(final boolean isPremiumAvailable) {
        activity.runOnUiThread(() -> updateIapFragment(isPremiumAvailable));
    }

    private void updateIapFragment(final boolean isPremiumAvailable) {
        final PremiumFragment premiumFragment = (PremiumFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1);
        if (premiumFragment != null)
            premiumFragment.setPremiumAvailable(isPremiumAvailable);
    }

    final HomeActivity activity;
}
