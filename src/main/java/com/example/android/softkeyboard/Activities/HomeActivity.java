/*
 * Home screen with a two-page pager: page 0 is HomeFragment and page 1 is PremiumFragment. Every
 * resume confirms that this keyboard is both enabled and the default; otherwise it hands over to
 * EasyConfig and finishes. The page index saved in onPause is restored on the next resume. Premium
 * availability from checkIAP, and tab selection, reach the fragments by looking them up under the
 * "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import fragments.HomeFragment;
import fragments.PremiumFragment;

public class HomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    InputMethodManager inputMethodManager;
    /**
     * Saved in onPause and restored in onResume; it starts at 0, the home page.
     */
    private int lastSelectedTab;

    private void restoreSelectedTab(int lastSelectedTab) {
        selectTab(lastSelectedTab);
    }

    final void showHomeTitle(String fragmentTag) {
        setTitle(R.string.app_name);
    }

    /**
     * Enabled if any enabled input method comes from this package; setup is also incomplete when
     * the keyboard is enabled but not the default.
     */
    public void checkKeyboardSetup() {
        boolean enabled = false;
        for (InputMethodInfo imi : inputMethodManager.getEnabledInputMethodList())
            enabled |= imi.getPackageName().equals(getPackageName());
        if (!enabled || !EasyConfig.isDefaultInputMethod(this)) {
            startActivity(new Intent(this, EasyConfig.class));
            finish();
        }
    }

    public void selectTab(int tabNo) {
        viewPager.setCurrentItem(tabNo);
    }

    public void showPremiumTitle() {
        setTitle(R.string.premium_title);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        viewPager = findViewById(R.id.viewpager);
        // Pages are created lazily; position 0 gives the home page and any other position the
        // premium page. Only the visible fragment is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HomeFragment() : new PremiumFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // asked once the pager has laid out its pages, so that the answer finds PremiumFragment
        viewPager.post(() -> Settings.getInstance().checkIAP(new IapStatusListener(this)));
    }

    @Override
    protected void onPause() {
        // Read before the superclass pause so the page can be restored on return.
        lastSelectedTab = viewPager.getCurrentItem();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkKeyboardSetup();
        restoreSelectedTab(lastSelectedTab);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_theme) {
            startActivity(new Intent(this, ThemeSelect.class));
        } else if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, AboutUs.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The result may arrive off the UI thread, so fragment work is moved onto it.
     */
    static class IapStatusListener implements Settings.IAPStatusListener {
        IapStatusListener(HomeActivity homeActivity) {
            this.activity = homeActivity;
        }

        @Override
        public void onResult(final boolean isPremiumAvailable) {
            activity.runOnUiThread(() -> updateIapFragment(isPremiumAvailable));
        }

        private void updateIapFragment(final boolean isPremiumAvailable) {
            // The tag matches FragmentPagerAdapter's naming for page 1. Before that page exists
            // the lookup returns null, and the update is skipped.
            final PremiumFragment premiumFragment = (PremiumFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1);
            if (premiumFragment != null)
                premiumFragment.setPremiumAvailable(isPremiumAvailable);
        }

        final HomeActivity activity;
    }

    static class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }

        PageChangeListener(HomeActivity homeActivity) {
            this.activity = homeActivity;
        }

        @Override
        public void onPageSelected(final int position) {
            // Same tag scheme as the adapter uses, e.g. page 1 of the pager has the tag
            // "android:switcher:" + pager id + ":1".
            final String fragmentTag = "android:switcher:" + R.id.viewpager + ":" + position;

            switch (position) {
                case 0:
                    activity.showHomeTitle(fragmentTag);
                    break;
                case 1:
                    // The title changes even when the fragment is not yet found; only the fragment
                    // notification needs it.
                    final PremiumFragment premiumFragment = (PremiumFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    activity.showPremiumTitle();
                    if (premiumFragment != null)
                        premiumFragment.onTabSelected();
                    break;
            }

        }

        final HomeActivity activity;
    }
}
