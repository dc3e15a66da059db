/*
 * Checks the smaller screens under Robolectric: the enable toast's timeout and dismiss button,
 * HomeActivity's pages, menu and redirect, the web view, the phone-number check and the titled
 * screens. It reuses EasyConfigTest's static helpers to enable the keyboard, advance the looper,
 * search the logs and name the next started activity.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fragments.PremiumFragment;

import static com.example.android.softkeyboard.Activities.EasyConfigTest.enableKeyboard;
import static com.example.android.softkeyboard.Activities.EasyConfigTest.idle;
import static com.example.android.softkeyboard.Activities.EasyConfigTest.logged;
import static com.example.android.softkeyboard.Activities.EasyConfigTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void enableToastShowsAndCloses() {
        EnableToastActivity toast = Robolectric.setupActivity(EnableToastActivity.class);
        assertEquals("Turn on Soft Keyboard in this list, then come back",
                ((TextView) toast.findViewById(R.id.message_text)).getText().toString());
        // The toast is expected to finish at 8000 ms, which is 7900 plus 100, and not before.
        idle(7900);
        assertFalse(toast.isFinishing());
        idle(100);
        assertTrue(toast.isFinishing());

        EnableToastActivity dismissed = Robolectric.setupActivity(EnableToastActivity.class);
        // The dismiss button is expected to finish it at once, with no wait.
        dismissed.findViewById(R.id.dismiss_button).performClick();
        assertTrue(dismissed.isFinishing());
    }

    @Test
    public void homeShowsItsPagesAndMenu() throws Exception {
        // HomeActivity needs the keyboard chosen as default; otherwise it sends the user back to
        // setup, as a later test shows.
        enableKeyboard(true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Runs the tasks posted to the main looper during setup before the pages are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
        // position 1 finds the premium page.
        PremiumFragment premium = (PremiumFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        assertTrue(premium.getView().findViewById(R.id.premium_button).isShown());
        // Selecting page 1 is expected to set the title to Premium and call onTabSelected, which
        // logs premium_tab_selected.
        pager.setCurrentItem(1);
        assertEquals("Premium", home.getTitle().toString());
        assertTrue(logged("premium_tab_selected"));
        // clickMenuItem returns true when the options menu handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_theme));
        assertEquals(ThemeSelect.class.getName(), startedClass(home));
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_about));
        assertEquals(AboutUs.class.getName(), startedClass(home));
    }

    @Test
    public void homeSendsBackToSetupWhenKeyboardIsNotChosen() throws Exception {
        // Enabled but not default, so HomeActivity is expected to start EasyConfig and finish.
        enableKeyboard(false);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(EasyConfig.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void webViewLoadsTheUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://www.example.com/").putExtra("title_text", "Help");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Help", activity.getTitle().toString());
        // The web view is the only child of the content frame, because WebViewActivity sets it as
        // the whole content view.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void phoneLoginRefusesAnEmptyNumber() {
        PhoneLoginActivity login = Robolectric.setupActivity(PhoneLoginActivity.class);
        // With the field empty, the click shows the phone_empty toast and keeps the screen open.
        login.findViewById(R.id.phone_login_button).performClick();
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.phone_number)).setText("5551234");
        // Any non-empty text passes, since the number is not validated further.
        login.findViewById(R.id.phone_login_button).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void titledScreensOpen() {
        // Each title comes from that activity's label in the manifest.
        assertEquals("About", Robolectric.setupActivity(AboutUs.class).getTitle().toString());
        assertEquals("Themes", Robolectric.setupActivity(ThemeSelect.class).getTitle().toString());
        assertEquals("Premium", Robolectric.setupActivity(PremiumfeaturesActivity.class).getTitle().toString());
    }
}
