/*
 * Drives the EasyConfig setup screen under Robolectric through enabling the keyboard, the consent
 * step, choosing it as default, waiting for the purchase answer, reminders and notification links.
 * Before each test the @Before method resets remote-config defaults and the purchase flag. Static
 * helpers enable the keyboard in the shadow input-method manager, advance the main looper's clock,
 * search the logger's output and name the next started activity; ScreensTest imports them too.
 */
package com.example.android.softkeyboard.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.softkeyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import billing.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyConfigTest {
    /**
     * Flattened component name (package, slash, class) that serves as the input-method id;
     * enableKeyboard asserts that the discovered service matches it.
     */
    static final String IME_ID = "com.example.android.softkeyboard/com.example.android.softkeyboard.SoftKeyboard";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so that a flag or purchase set by one test does not carry into the
     * next.
     */
    @Before
    public void resetStandIns() {
        // With an empty default map, each remote-config boolean read here, such as login_required
        // or show_consent_dialog_new, returns false.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        // Starts every test as an unpaid user; tests that need a purchase set it after this.
        BillingStandIn.setPremiumPurchased(false);
    }

    /** Enables the keyboard as the system lists it, and makes it the default when asked. */
    static void enableKeyboard(boolean asDefault) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Finds the keyboard service from the manifest by the android.view.InputMethod action, as
        // the system does, so a wrong intent filter fails here.
        List<ResolveInfo> services = app.getPackageManager()
                .queryIntentServices(new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA);
        // Takes the first match; the two asserts below check that it is SoftKeyboard and carries
        // the binding permission.
        InputMethodInfo info = new InputMethodInfo(app, services.get(0));
        assertEquals(IME_ID, info.getComponent().flattenToString());
        // The system binds an input method only if its service is guarded by this permission.
        assertEquals("android.permission.BIND_INPUT_METHOD", services.get(0).serviceInfo.permission);
        // Enabling means putting it in the shadow manager's enabled list, which afterwards holds
        // only this keyboard.
        shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(List.of(info));
        // Choosing it as default writes its id to the secure default-input-method setting, as the
        // system does when the user picks it.
        if (asDefault)
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks due by then; idle(0) runs
     * only tasks that are already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True when a message under the EventLogger tag equals the event exactly. Entries from
     * logEventWithParams append their parameters, so they do not match a bare event name.
     */
    static boolean logged(String event) {
        return ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(item -> item.msg.equals(event));
    }

    static String text(EasyConfig activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops one started-activity intent per call, so successive calls see the starts in order. If
     * nothing was started, the null intent throws NullPointerException.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensOnStepOne() throws Exception {
        EasyConfig activity = Robolectric.setupActivity(EasyConfig.class);
        // Polls at most 20 times at 50 ms each, about one second, until the image view has a
        // drawable.
        for (int i = 0; i < 20 && ((ImageView) activity.findViewById(R.id.easyconfig_gif)).getDrawable() == null; i++) {
            Thread.sleep(50); // Glide decodes on its own threads
            idle(0);
        }
        assertEquals("Enable Soft Keyboard", text(activity, R.id.easyconfig_title));
        assertEquals("Get started with Soft Keyboard in two steps", text(activity, R.id.easyconfig_subtitle));
        assertEquals("Enable", text(activity, R.id.easyconfig_status_label));
        assertNotNull(((ImageView) activity.findViewById(R.id.easyconfig_gif)).getDrawable());
        // On first open, the setup dialog panel is expected to be visible.
        assertTrue(activity.findViewById(R.id.easyconfig_setup_dialog).isShown());
        assertTrue(logged("config_landed"));
    }

    @Test
    public void enablingTheKeyboardLeadsToStepTwo() throws Exception {
        ActivityController<EasyConfig> controller = Robolectric.buildActivity(EasyConfig.class).setup();
        EasyConfig activity = controller.get();
        // In step one, a click on the status row is expected to log enable_clicked and open the
        // system input-method settings.
        activity.findViewById(R.id.easyconfig_status).performClick();
        assertTrue(logged("enable_clicked"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        assertEquals(IME_ID, settings.getStringExtra(":settings:fragment_args_key"));
        // After 250 ms, the test expects the enable toast screen to have been started.
        idle(250);
        assertEquals(EnableToastActivity.class.getName(), startedClass(activity));
        // Once the keyboard shows as enabled, another 200 ms is enough for the test to see
        // EasyConfig started again.
        enableKeyboard(false);
        idle(200);
        assertEquals(EasyConfig.class.getName(), startedClass(activity));
        // Pause then resume drives the refresh, after which step one reads Enabled and the title
        // moves on to selecting the keyboard.
        controller.pause().resume();
        assertEquals("Enabled", text(activity, R.id.easyconfig_status_label));
        assertEquals("Select Soft Keyboard", text(activity, R.id.easyconfig_title));
    }

    @Test
    public void consentComesBeforeTheSettings() {
        // With the consent flag on, the first click is expected to open the privacy screen instead
        // of the settings.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("show_consent_dialog_new", true));
        EasyConfig activity = Robolectric.setupActivity(EasyConfig.class);
        activity.findViewById(R.id.easyconfig_status).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyDialogActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals("new_consent", consent.getStringExtra("extra_from"));

        // Starts the privacy screen with the very intent EasyConfig sent; tapping agree stores
        // consent_given and sets RESULT_CONSENT_GIVEN.
        PrivacyDialogActivity privacy = Robolectric.buildActivity(PrivacyDialogActivity.class, consent).setup().get();
        privacy.findViewById(R.id.privacy_agree).performClick();
        assertTrue(privacy.isFinishing());
        // Feeds the privacy screen's result back to EasyConfig by hand, because Robolectric does
        // not pass results between activities on its own.
        shadowOf(activity).receiveResult(consent, shadowOf(privacy).getResultCode(), null);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // once given, the consent is not asked again
        activity.findViewById(R.id.easyconfig_status).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void choosingTheKeyboardFinishesSetup() throws Exception {
        // Enabled but not yet default, so the screen is expected to open already past step one.
        enableKeyboard(false);
        EasyConfig activity = Robolectric.setupActivity(EasyConfig.class);
        assertEquals("Enabled", text(activity, R.id.easyconfig_status_label));
        activity.findViewById(R.id.easyconfig_status).performClick();
        assertTrue(logged("choose_clicked"));
        // Sets the keyboard as default, as the system picker would after the choose click.
        enableKeyboard(true);
        // the system notifies from a binder thread, not the main one
        Thread binder = new Thread(() -> app.getContentResolver()
                .notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null));
        binder.start();
        // join returns only after notifyChange has returned, so the asserts below run after the
        // change was sent.
        binder.join();
        assertFalse(activity.isSetupCompleted()); // nothing changes off the main thread
        // Once the main looper runs its pending tasks, setup is expected to count as completed.
        idle(0);
        assertTrue(activity.isSetupCompleted());
        assertEquals("Customize Keyboard", text(activity, R.id.easyconfig_title));
        assertTrue(activity.findViewById(R.id.easyconfig_customize).isShown());
        assertTrue(activity.findViewById(R.id.easyconfig_done_first).isShown());
    }

    @Test
    public void keyboardAlreadyChosenOpensHomeAfterWaiting() throws Exception {
        // Already enabled and default, so setup is complete on start and the holding view shows
        // while the screen waits.
        enableKeyboard(true);
        EasyConfig activity = Robolectric.setupActivity(EasyConfig.class);
        assertTrue(activity.isSetupCompleted());
        assertTrue(activity.findViewById(R.id.easyconfig_adapty_holding).isShown());
        // At 4900 ms nothing has happened yet; 100 ms more, 5000 ms in all, is when the test
        // expects HomeActivity to start and EasyConfig to finish.
        idle(4900);
        assertFalse(activity.isFinishing());
        idle(100);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is expected to be launched with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidUserFromThemesGoesBackAtOnce() throws Exception {
        // With premium bought, PurchaseChecker.isEnabled returns false even after fetch.
        BillingStandIn.setPremiumPurchased(true);
        enableKeyboard(true);
        // With referring_screen set to 2, the test expects no holding view and ThemeSelect started
        // at once.
        EasyConfig activity = Robolectric.buildActivity(EasyConfig.class,
                new Intent(app, EasyConfig.class).putExtra("referring_screen", 2)).setup().get();
        assertFalse(activity.findViewById(R.id.easyconfig_adapty_holding).isShown());
        assertEquals(ThemeSelect.class.getName(), startedClass(activity));
    }

    @Test
    public void purchaseAnswerEndsTheWait() throws Exception {
        enableKeyboard(true);
        EasyConfig activity = Robolectric.setupActivity(EasyConfig.class);
        // The setup dialog button hides its panel and then runs its action.
        activity.findViewById(R.id.setup_dialog_button).performClick();
        assertFalse(activity.findViewById(R.id.easyconfig_setup_dialog).isShown());
        // idle(0) runs only tasks already posted, such as the callback PurchaseChecker.fetch posts
        // to the main looper. No clock time passes, so HomeActivity does not start here because of
        // the 5000 ms wait.
        idle(0);
        assertEquals(HomeActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void reminderDialogOffersHelp() {
        ActivityController<EasyConfig> controller = Robolectric.buildActivity(EasyConfig.class).setup();
        controller.get().findViewById(R.id.easyconfig_status).performClick();
        shadowOf(controller.get()).getNextStartedActivity(); // the input-method settings
        // Returning from the settings without enabling the keyboard is expected to show the
        // reminder dialog.
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Soft Keyboard", ((TextView) dialog.findViewById(R.id.remindersettingsmodal_button)).getText().toString());
        // The help link is expected to close the dialog and open the help page in WebViewActivity.
        dialog.findViewById(R.id.remindersettingmodal_helplink).performClick();
        assertFalse(dialog.isShowing());
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/", web.getStringExtra("url"));
        assertEquals("Help", web.getStringExtra("title_text"));
    }

    @Test
    public void reminderNotificationUntilSetupCompletes() {
        ActivityController<EasyConfig> controller = Robolectric.buildActivity(EasyConfig.class).setup();
        // Stopping before setup completes is expected to post a reminder on channel "default"
        // whose tap reopens EasyConfig.
        controller.pause().stop();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Soft Keyboard is not set up yet", shadowOf(notification).getContentTitle().toString());
        assertEquals("Tap to setup", shadowOf(notification).getContentText().toString());
        assertEquals("default", notification.getChannelId());
        assertEquals(EasyConfig.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Coming back to the screen is expected to clear the reminder.
        controller.restart().resume();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationLinksOpenTheirScreens() {
        // Map.of has no fixed iteration order. Each entry builds its own EasyConfig, so the order
        // does not matter.
        Map<String, Class<?>> screens = Map.of("about", AboutUs.class, "premium", PremiumfeaturesActivity.class,
                "theme", ThemeSelect.class, "other", HomeActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            // Each value of extra activity is expected to start its screen and finish EasyConfig;
            // the value "other" maps to HomeActivity.
            EasyConfig activity = Robolectric.buildActivity(EasyConfig.class,
                    new Intent(app, EasyConfig.class).putExtra("activity", screen.getKey())).setup().get();
            assertEquals(screen.getValue().getName(), startedClass(activity));
            assertTrue(activity.isFinishing());
        }
        // url_browser is expected to produce an ACTION_VIEW intent whose data is the link.
        EasyConfig browser = Robolectric.buildActivity(EasyConfig.class,
                new Intent(app, EasyConfig.class).putExtra("url_browser", "https://www.example.com/b")).setup().get();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/b", view.getDataString());

        // url is expected to produce a Custom Tabs intent, marked by its session extra.
        EasyConfig tab = Robolectric.buildActivity(EasyConfig.class,
                new Intent(app, EasyConfig.class).putExtra("url", "https://www.example.com/t")).setup().get();
        Intent customTab = shadowOf(tab).getNextStartedActivity();
        assertEquals("https://www.example.com/t", customTab.getDataString());
        assertTrue(customTab.hasExtra("android.support.customtabs.extra.SESSION"));
        // with no browser to take it, the page opens in the app's own web view
        shadowOf(app).checkActivities(true);
        // Because checkActivities(true) is set, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the custom tab start fails.
        EasyConfig fallback = Robolectric.buildActivity(EasyConfig.class,
                new Intent(app, EasyConfig.class).putExtra("url", "https://www.example.com/t")).setup().get();
        Intent web = shadowOf(fallback).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/t", web.getStringExtra("url"));
    }

    @Test
    public void loginGatePostsNoReminder() {
        // With login required, the screen is expected to start the login for a result with request
        // code 100 and post no reminder when stopped.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("login_required", true));
        ActivityController<EasyConfig> controller = Robolectric.buildActivity(EasyConfig.class).setup();
        assertEquals(100, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
        controller.pause().stop();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
