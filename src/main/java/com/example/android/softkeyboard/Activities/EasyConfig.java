/*
 * Walks the user through keyboard setup in three steps held in setupStep: enable the keyboard in
 * system input settings, choose it as the default input method, then move on to another screen.
 * Each onResume rebuilds the step from the live system state and redraws through refreshUi. While
 * away, a secure-settings ContentObserver (step 2 only) and a 200 ms polling handler (after
 * opening input settings) call onSetupStateChanged to move forward. Completion is stored in the
 * "easyconfig" preferences, and onStop posts a reminder notification until it is set. onCreate can
 * instead forward "url", "url_browser" or "activity" extras to another screen and finish.
 */
package com.example.android.softkeyboard.Activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.bumptech.glide.Glide;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.SetupDialog;
import com.example.android.softkeyboard.SoftKeyboard;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import utils.EventLogger;
import utils.PurchaseChecker;

/**
 * Guides the user through enabling and selecting the keyboard.
 */
public class EasyConfig extends AppCompatActivity {

    private TextView statusLabel;
    private ImageView checkStatusIcon;
    private TextView statusSubLabel;
    private TextView hintText;
    private TextView actionHint;
    private LinearLayout actionContainer;
    private TextView titleText;
    private TextView subtitleText;
    private View customizePanel;
    private View donePanel;
    private View mainContent;
    private View waitingPanel;
    private SetupDialog setupDialog;
    private InputMethodManager inputMethodManager;
    private SharedPreferences prefs;
    private LottieAnimationView lottieCustomize;
    private ImageView stepIcon;
    private ImageView centerImage;
    private View setupPanel;
    /**
     * Set in onPause only after input settings were opened. Together with
     * mReminderDialogDismissed, it decides whether onResume on step 1 shows the reminder dialog.
     */
    private boolean returnedFromSettings = false;
    private static final String SETUP_PREF_KEY = "setup_completed";
    /**
     * One id is used both for posting and for every cancel, so a new reminder replaces the old one
     * and any resume or completion clears it.
     */
    private int notificationId = 4567890;
    /**
     * Read from the "is_stickify_keyboard" extra; when true, step 3 closes the activity instead of
     * showing the customize panel.
     */
    private boolean stickifyKeyboard = false;
    NotificationManager notificationManager;
    private boolean mReminderDialogDismissed = false;
    private boolean openedImeSettings = false;
    /**
     * Carries only the delayed launch of the enable hint. It is cleared on resume, except when the
     * resume follows the consent screen.
     */
    private Handler delayHandler = new Handler();
    /**
     * Carries the 5 second wait timeout; resumeAfterPurchaseCheck removes it when the check
     * answers first.
     */
    Handler uiHandler;
    /**
     * True while the login activity (request code 100) is open, so onStop posts no reminder during
     * login.
     */
    private boolean awaitingLoginResult;
    /**
     * Set when the consent screen is launched, so the next onResume keeps the pending hint and
     * polling alive once, then clears itself.
     */
    private boolean awaitingConsentResult;
    private ImageView customizeImage;
    private ImeSettingsPoller imeSettingsPoller;

    /**
     * 1 = keyboard not enabled, 2 = enabled but not default, 3 = chosen as default; the action
     * row, refreshUi and onSetupStateChanged all dispatch on it.
     */
    private int setupStep = 1;

    /**
     * Leaving after step 3 ends the activity. Marking the return lets the next onResume offer the
     * reminder dialog if the keyboard is still not enabled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopObservingSettings();
        if (setupStep == 3)
            finish();

        if (openedImeSettings)
            returnedFromSettings = true;
    }

    /**
     * Reached from onSetupStateChanged once this keyboard is the default. It persists completion
     * and removes any reminder before redrawing the done state. runOnUiThread keeps the redraw on
     * the UI thread whichever thread calls this.
     */
    private void finishSetupFlow() {
        setupStep = 3;
        markSetupCompleted();

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });

        // Nothing further needs watching after the last step.
        stopObservingSettings();
    }

    /**
     * Completion callback of PurchaseChecker.fetch. It acts only while the waiting panel is
     * visible, and first drops the pending 5 second timeout so openNextScreen does not run a
     * second time from onWaitElapsed.
     */
    private void resumeAfterPurchaseCheck() {
        if (waitingPanel.isShown() && !isFinishing()) {
            uiHandler.removeCallbacksAndMessages(null);
            openNextScreen();
        }
    }

    /**
     * Handed to SetupDialog in onCreate; the fetch it starts reports back through
     * resumeAfterPurchaseCheck.
     */
    private void onPurchaseDialogAction() {
        if (!isFinishing()) {
            PurchaseChecker.getInstance().fetch(getApplicationContext(), this::resumeAfterPurchaseCheck);
        }
    }

    /**
     * Passed to checkIAP at the end of onCreate; this screen does not use the result.
     */
    private static void onIapStatusChanged(boolean isIapEnabled) {
        // No-op
    }

    /**
     * Any button choice also sets the dismissed flag, so the reminder is not shown again on later
     * resumes of this instance.
     */
    private void onReminderSettingsClicked(AlertDialog dialog, View view) {
        openInputMethodSettings();
        dialog.dismiss();
        mReminderDialogDismissed = true;
    }

    private void onReminderHelpClicked(AlertDialog dialog, View view) {
        openWebPage();
        dialog.dismiss();
        mReminderDialogDismissed = true;
    }

    /**
     * Fallback when the 5 second wait in showWaitingState runs out with no purchase answer.
     */
    private void onWaitElapsed() {
        if (!isFinishing()) {
            openNextScreen();
        }
    }

    /**
     * Each event is sent twice: once through the important or plain path, then again with an empty
     * parameter bundle.
     */
    private void logEvent(String eventName, boolean isImportant) {
        if (isImportant) {
            EventLogger.logImportantEvent(this, eventName);
        } else {
            EventLogger.logEvent(this, eventName);
        }
        EventLogger.logEventWithParams(this, eventName, new Bundle());
    }

    /**
     * Called by both the settings observer and the polling handler. It re-reads the real state, so
     * spurious calls are harmless. On step 1, once the keyboard is enabled, it brings this
     * activity back over the settings screen; the resulting onResume moves to step 2. On step 2 it
     * completes the flow once the keyboard is the default. Step 3 is ignored.
     */
    private void onSetupStateChanged() {
        switch (setupStep) {
            case 1:
                if (isKeyboardEnabled()) {
                    logEvent("enable_completed", true);
                    relaunchSelf();
                }
                break;
            case 2:
                if (isDefaultKeyboardSelected()) {
                    logEvent("choose_completed", true);
                    finishSetupFlow();
                }
                break;
        }
    }

    private void launchEnableToast() {
        Intent myIntent = new Intent(this, EnableToastActivity.class);
        startActivity(myIntent);
    }

    /**
     * Unregisters first so that repeated resumes never leave the observer registered twice. Only
     * step 2 watches settings. notifyForDescendants true means a change to any secure setting,
     * including the default input method, triggers a re-check.
     */
    private void startObservingSettings() {
        stopObservingSettings();
        if (setupStep == 2) {
            getContentResolver().registerContentObserver(
                    Settings.Secure.CONTENT_URI, true, settingsObserver);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses the existing instance when it is on the stack, returning
     * the user here from the system settings screen.
     */
    private void relaunchSelf() {
        final Intent intent = new Intent();
        intent.setClass(this, EasyConfig.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    /**
     * Shown on step 1 after the user came back from settings without enabling the keyboard.
     */
    private void showReminderDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.easyconfig_remindersettingsmodal, null);
        dialogBuilder.setView(dialogLayout);

        // show() comes before the window is sized, because the width set below is applied to the
        // window of the dialog that is already showing.
        final AlertDialog reminderModal = dialogBuilder.create();
        reminderModal.show();

        Window window = reminderModal.getWindow();

        // Dialog width is 90% of the screen, e.g. 1080 px wide gives 972 px; height follows the
        // content.
        int widthModal = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);

        if (window != null) {
            // A transparent window background lets the inflated layout supply its own shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(widthModal, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        Button modalBtn = dialogLayout.findViewById(R.id.remindersettingsmodal_button);
        String buttonText = getString(R.string.reminder_button, getString(R.string.app_name));
        modalBtn.setText(buttonText);

        modalBtn.setOnClickListener(
                view -> onReminderSettingsClicked(reminderModal, view));

        TextView helpBtn = dialogLayout.findViewById(R.id.remindersettingmodal_helplink);

        helpBtn.setOnClickListener(
                view -> onReminderHelpClicked(reminderModal, view));

        // Catches back presses and outside taps too, so any way of closing counts as dismissed.
        reminderModal.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mReminderDialogDismissed = true;
            }
        });
    }

    /**
     * Request code 0. onActivityResult looks only at the result code, so a consent result opens
     * input settings.
     */
    private void showConsentScreen() {
        awaitingConsentResult = true;
        Intent consentDialogIntent = new Intent(EasyConfig.this, PrivacyDialogActivity.class);
        consentDialogIntent.putExtra("extra_from", "new_consent");
        startActivityForResult(consentDialogIntent, 0);
    }

    /**
     * Hides the setup screen and waits up to 5000 ms for the purchase check. After that,
     * onWaitElapsed moves on regardless.
     */
    private void showWaitingState() {
        mainContent.setVisibility(View.GONE);
        waitingPanel.setVisibility(View.VISIBLE);

        uiHandler.postDelayed(this::onWaitElapsed, 5000);
    }

    /**
     * Also called when nothing is registered; any exception is recorded to Crashlytics instead of
     * being thrown.
     */
    private void stopObservingSettings() {
        try {
            getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on the main looper and ignores its own notifications. Every change just calls
     * onSetupStateChanged, which checks the actual settings.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        public boolean deliverSelfNotifications() {
            return false;
        }

        public void onChange(final boolean selfChange) {
            onSetupStateChanged();
        }
    };

    /**
     * First resets visibility to the two-step layout, then each step overrides it. Step 1
     * highlights the enable row; step 2 shows the enable row as checked and highlights the choose
     * row. Step 3 either finishes or swaps in the customize panel, animation and done panel.
     */
    private void refreshUi() {
        centerImage.setVisibility(View.VISIBLE);
        customizePanel.setVisibility(View.INVISIBLE);
        setupPanel.setVisibility(View.VISIBLE);
        donePanel.setVisibility(View.INVISIBLE);

        switch (setupStep) {
            case 1:

                String appName = getString(R.string.app_name);
                titleText.setText(getString(R.string.reminder_button, appName));

                Glide.with(this)
                        .load(R.drawable.guide1_en)
                        .fitCenter()
                        .into(centerImage);

                stepIcon.setImageResource(R.drawable.ic_step_active);
                checkStatusIcon.setImageResource(R.drawable.ic_step_inactive);
                hintText.setVisibility(View.VISIBLE);
                actionHint.setVisibility(View.VISIBLE);
                statusLabel.setText("Enable");
                statusLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                statusSubLabel.setTextColor(getResources().getColor(R.color.black));
                break;

            case 2:

                appName = getString(R.string.app_name);
                titleText.setText(getString(R.string.tutorial_step2, appName));

                Glide.with(this)
                        .load(R.drawable.gif9_en)
                        .fitCenter()
                        .into(centerImage);

                stepIcon.setImageResource(R.drawable.ic_check);
                checkStatusIcon.setImageResource(R.drawable.ic_step_active);
                hintText.setVisibility(View.GONE);
                statusLabel.setText("Enabled");
                statusLabel.setTextColor(getResources().getColor(R.color.black));
                statusSubLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                break;

            case 3:

                // On step 3 with this extra set, no customize screen is shown; the activity just
                // closes.
                if (stickifyKeyboard)
                    finish();
                else {
                    titleText.setText("Customize Keyboard");

                    centerImage.setVisibility(View.INVISIBLE);
                    customizePanel.setVisibility(View.VISIBLE);

                    lottieCustomize.playAnimation();
                    setupPanel.setVisibility(View.INVISIBLE);
                    donePanel.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .load(R.drawable.img_customize)
                            .fitCenter()
                            .into(customizeImage);
                }
                break;
        }
    }

    /**
     * Reminder posted from onStop while setup is incomplete; tapping it reopens this activity.
     */
    private void postSetupNotification() {
        String appName = getString(R.string.app_name);
        String CHANNEL_ID = "default";
        String reminderReason = getString(R.string.keyboard_reminder, appName);
        String setupNowAdvice = "Tap to setup";
        String channelDecription = "Setup reminder";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_keyboard)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(reminderReason)
                .setContentText(setupNowAdvice)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent intent = new Intent(this, EasyConfig.class);
        // FLAG_IMMUTABLE is required on newer Android versions; FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // Channels exist only from Android O on. There the channel's low importance governs; the
        // builder's priority applies on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    channelDecription,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Opens the system picker. The choice is not returned here; the settings observer registered
     * on step 2 detects it.
     */
    private void pickInputMethod() {
        logEvent("choose_clicked", true);
        // This is the code which launches the input method picker dialog.
        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
        } else {
            Toast.makeText(getApplicationContext(), R.string.ime_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A "referring_screen" extra of 2 leads to ThemeSelect; any other value, including the missing
     * default -1, leads to HomeActivity in a new task. This screen always finishes.
     */
    private void openNextScreen() {
        logEvent("customize_clicked", false);

        Intent intent;

        int referringScreen = getIntent().getIntExtra("referring_screen", -1);

        if (referringScreen == 2) {
            intent = new Intent(this, ThemeSelect.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);

        finish();
    }

    /**
     * Opens the system input method settings and starts polling every 200 ms, because enabling the
     * keyboard there is detected by polling rather than by the observer.
     */
    private void openInputMethodSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        {
            // Point the system settings screen at this keyboard's entry.
            final String packageName = getPackageName();

            final Bundle args = new Bundle();
            // The key is the flattened component name, package + "/" + the SoftKeyboard class
            // name, which lets the settings screen locate this keyboard's entry.
            final String key = packageName + "/" + SoftKeyboard.class.getName();
            args.putString(":settings:fragment_args_key", key);

            intent.putExtra(":settings:fragment_args_key", key);
            intent.putExtra(":settings:show_fragment_args", args);

        }
        startActivity(intent);

        imeSettingsPoller.startPollingImeSettings();

        openedImeSettings = true;
        // Clears any earlier pending hint so only one is launched. The 250 ms delay gives the
        // settings screen time to appear first, so the hint lands above it.
        delayHandler.removeCallbacksAndMessages(null);

        // Show the enable hint on top of the settings screen.
        delayHandler.postDelayed(this::launchEnableToast, 250);
    }

    /**
     * DEFAULT_INPUT_METHOD holds a flattened component such as "pkg/.Service"; only its package is
     * compared with this app's.
     */
    public static boolean isDefaultInputMethod(Context context) {
        String currentInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return isComponentInPackage(currentInputMethodId, context.getPackageName());
    }

    /**
     * True only for a non-empty component whose package matches; e.g. "com.a/com.a.Ime" with
     * "com.a" gives true, and an empty or null id gives false.
     */
    static boolean isComponentInPackage(String componentName, String packageName) {
        return !(TextUtils.isEmpty(componentName) || !ComponentName.unflattenFromString(componentName)
                .getPackageName().equals(packageName));
    }

    public boolean isDefaultKeyboardSelected() {
        return isDefaultInputMethod(getApplicationContext());
    }

    /**
     * apply() writes asynchronously; the new value is visible to isSetupCompleted at once in this
     * process.
     */
    public void markSetupCompleted() {
        prefs.edit()
                .putBoolean(EasyConfig.SETUP_PREF_KEY, true)
                .apply();
    }

    /**
     * Defaults to false until markSetupCompleted has run.
     */
    public Boolean isSetupCompleted() {
        return prefs.getBoolean(EasyConfig.SETUP_PREF_KEY, false);
    }

    /**
     * Enabled means any enabled input method belongs to this app's package; the scan stops at the
     * first match, and an empty list gives false.
     */
    public boolean isKeyboardEnabled() {
        boolean enabled = false;

        List<InputMethodInfo> mInputMethodProperties = inputMethodManager
                .getEnabledInputMethodList();
        int N = mInputMethodProperties.size();

        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            String myPackage = imi.getPackageName();
            String localAppName = getApplicationContext().getPackageName();
            if (myPackage.equals(localAppName)) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    /**
     * Repeating check tied weakly to the activity. Each message stops silently if the owner is
     * gone. If the keyboard is enabled, it hands over to onSetupStateChanged and stops; otherwise
     * it reschedules itself 200 ms later. onResume cancels it, except on the resume right after
     * the consent screen.
     */
    private static final class ImeSettingsPoller extends LeakGuardHandlerWrapper<EasyConfig> {
        public ImeSettingsPoller(final EasyConfig ownerInstance) {
            super(ownerInstance);
        }

        public void cancelPollingImeSettings() {
            removeMessages(MSG_POLLING_IME_SETTINGS);
        }

        @Override
        public void handleMessage(final Message msg) {
            final EasyConfig parrent = getOwnerInstance();
            if (parrent == null) return;

            switch (msg.what) {
                case MSG_POLLING_IME_SETTINGS:
                    if (parrent.isKeyboardEnabled()) {
                        parrent.onSetupStateChanged();
                        return;
                    }
                    startPollingImeSettings();
                    break;
            }
        }

        public void startPollingImeSettings() {
            this.sendMessageDelayed(obtainMessage(MSG_POLLING_IME_SETTINGS), 200   /* 0.2s */);
        }

        private static final int MSG_POLLING_IME_SETTINGS = 0;
    }

    /**
     * Opens the app's home page in WebViewActivity with a back action and title.
     */
    public void openWebPage() {
        final Context activityRef = this;
        //show webpage

        String url = getString(R.string.apps_home_url);

        final Intent aboutWebViewIntent = new Intent(activityRef, WebViewActivity.class);
        int referringScreenId = 0;
        aboutWebViewIntent.putExtra("referring_screen", referringScreenId);
        aboutWebViewIntent.putExtra("show_action_bar", true);
        aboutWebViewIntent.putExtra("go_back", true);
        String titleText = getString(R.string.apps_home_title);
        aboutWebViewIntent.putExtra("title_text", titleText);
        aboutWebViewIntent.putExtra("url", url);
        startActivity(aboutWebViewIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the login started in onCreate; ending it re-allows the reminder
        // notification in onStop.
        if (requestCode == 100) {
            // PhoneLoginActivity finished
            awaitingLoginResult = false;
        }

        // Matched on result code alone, whatever the request code.
        if (resultCode == PrivacyDialogActivity.RESULT_CONSENT_GIVEN) {
            openInputMethodSettings();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login is launched first, but the setup screen is still built underneath it.
        if (PhoneLoginActivity.Companion.isLoginRequired()) {
            startActivityForResult(new Intent(this, PhoneLoginActivity.class), 100);
            awaitingLoginResult = true;
        }

        setContentView(R.layout.easyconfig_activity);

        mainContent = findViewById(R.id.easyconfig_main_content);
        waitingPanel = findViewById(R.id.easyconfig_adapty_holding);

        uiHandler = new Handler();

        // The dialog is shown on every create and dismissed in onDestroy; its action triggers the
        // purchase fetch.
        setupDialog = new SetupDialog(this, findViewById(R.id.easyconfig_setup_dialog), this::onPurchaseDialogAction);
        setupDialog.show();

        prefs = getSharedPreferences("easyconfig", MODE_PRIVATE);

        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imeSettingsPoller = new ImeSettingsPoller(this);

        stepIcon = findViewById(R.id.easyconfig_connector);
        checkStatusIcon = findViewById(R.id.easyconfig_check_status);
        statusLabel = findViewById(R.id.easyconfig_status_label);
        statusSubLabel = findViewById(R.id.easyconfig_status_sublabel);
        hintText = findViewById(R.id.easyconfig_hint);
        actionHint = findViewById(R.id.easyconfig_hint_button);
        actionContainer = findViewById(R.id.easyconfig_status);
        titleText = findViewById(R.id.easyconfig_title);
        centerImage = findViewById(R.id.easyconfig_gif);
        subtitleText = findViewById(R.id.easyconfig_subtitle);
        customizePanel = findViewById(R.id.easyconfig_customize);
        lottieCustomize = findViewById(R.id.easyconfig_gif_customize);
        setupPanel = findViewById(R.id.easyconfig_steps);
        donePanel = findViewById(R.id.easyconfig_done_first);
        customizeImage = findViewById(R.id.easyconfig_customize_gif);

        String brandName = getString(R.string.brand_name);
        subtitleText.setText(getString(R.string.get_started_easyconfig, brandName));

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent openingIntent = getIntent();
        stickifyKeyboard = openingIntent.getBooleanExtra("is_stickify_keyboard", false);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }

        // Forwarding extras are checked in order url, url_browser, activity. The first one present
        // starts its screen and returns before any setup listeners are attached.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("url")) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabColorSchemeParams.Builder paramsBuilder = new CustomTabColorSchemeParams.Builder();
                    int color = ContextCompat.getColor(this, R.color.colorBlack500);
                    paramsBuilder.setToolbarColor(color);
                    builder.setDefaultColorSchemeParams(paramsBuilder.build());
                    builder.setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();
                    // NEW_TASK is needed because this activity finishes right after launching the
                    // tab.
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        customTabsIntent.launchUrl(this, Uri.parse(extras.getString("url")));
                    } catch (ActivityNotFoundException anfe) {
                        FirebaseCrashlytics.getInstance().recordException(anfe);
                        // No custom tabs browser, fall back to the in-app web view
                        final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", extras.getString("url"));
                        intent.putExtra("title_text", getString(R.string.keyboard_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    finish();
                    return;
                } else if (extras.containsKey("url_browser")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("url_browser")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    return;
                } else if (extras.containsKey("activity")) {
                    String screen = extras.getString("activity");
                    // A null "activity" value makes the switch throw. The catch below records it
                    // and the normal setup screen is built instead.
                    switch (screen) {
                        case "about":
                            //open about
                            Intent about = new Intent(getApplicationContext(), AboutUs.class);
                            about.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(about);
                            finish();
                            break;
                        case "premium":
                            //open premium
                            Intent premium = new Intent(getApplicationContext(), PremiumfeaturesActivity.class);
                            premium.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(premium);
                            finish();
                            break;
                        case "theme":
                            //open theme
                            Intent theme = new Intent(getApplicationContext(), ThemeSelect.class);
                            theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(theme);
                            finish();
                            break;
                        default:
                            Intent defaultIntent = new Intent(getApplicationContext(), HomeActivity.class);
                            defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(defaultIntent);
                            finish();
                            break;
                    }
                    return;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One action row serves every step: enable, choose, then continue.
                switch (setupStep) {
                    case 1:
                        logEvent("enable_clicked", true);
                        // give consent here
                        if (com.android.inputmethod.latin.settings.Settings.getInstance().getNewConsent().equals("consent_not_set") && FirebaseRemoteConfig.getInstance().getBoolean("show_consent_dialog_new")) {
                            showConsentScreen();
                        } else openInputMethodSettings();

                        break;

                    case 2:
                        pickInputMethod();
                        break;

                    case 3:
                        openNextScreen();
                        break;
                }
            }
        });

        if (getResources().getBoolean(R.bool.immersive_mode))
            findViewById(R.id.easyconfig_padding_illustration).setVisibility(View.VISIBLE);

        logEvent("config_landed", false);

        com.android.inputmethod.latin.settings.Settings.getInstance().checkIAP(EasyConfig::onIapStatusChanged);
    }

    @Override
    protected void onDestroy() {
        setupDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Main state machine. The step is recomputed on every resume from what the system reports:
     * default means done, enabled means step 2, otherwise step 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the consent screen keeps the hint and polling that
        // openInputMethodSettings may just have scheduled; any other resume stops them.
        if (awaitingConsentResult) {
            awaitingConsentResult = false;
        } else {
            delayHandler.removeCallbacksAndMessages(null);
            imeSettingsPoller.cancelPollingImeSettings();
        }

        Log.d("EasyConfig", "onResume");

        if (isDefaultKeyboardSelected()) {
            setupStep = 3;
            markSetupCompleted();

            // When purchase checking is enabled, the next screen waits on the fetch or the 5
            // second timeout; otherwise it opens at once.
            if (PurchaseChecker.getInstance().isEnabled())
                showWaitingState();
            else
                openNextScreen();
        } else {
            if (isKeyboardEnabled()) {
                setupStep = 2;
            } else {
                setupStep = 1;

                // The reminder appears only after a trip to settings that left the keyboard
                // disabled, and never after the user has closed it.
                if (returnedFromSettings && !mReminderDialogDismissed) {
                    showReminderDialog();
                }
            }

            refreshUi();
        }

        if (notificationManager != null)
            notificationManager.cancel(notificationId);

        // Registers the observer only when the step just computed is 2.
        startObservingSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Posted whenever the activity leaves view with setup unfinished, unless the login screen
        // is what covers it.
        if (!isSetupCompleted() && !awaitingLoginResult) {
            postSetupNotification();
        }
    }
}
