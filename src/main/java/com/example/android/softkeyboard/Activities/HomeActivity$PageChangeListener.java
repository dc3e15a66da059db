package com.example.android.softkeyboard.Activities;

import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.R;

import fragments.PremiumFragment;

class HomeActivity$PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    HomeActivity$PageChangeListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onPageSelected(final int position) {
        final String fragmentTag;
        fragmentTag = "android:switcher:" + R.id.viewpager + ":" + position;

        switch (position) {
            case 0:
                activity.g0(fragmentTag);
                break;
            case 1:
                final PremiumFragment premiumFragment = (PremiumFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                activity.e0();
                if (premiumFragment != null)
                    premiumFragment.onTabSelected();
                break;
        }

    }

    final HomeActivity activity;
}
