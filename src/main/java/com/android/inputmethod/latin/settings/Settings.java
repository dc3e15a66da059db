/*
 * Holds one shared instance whose application context, set by init, backs every preference read
 * and write and the purchase check, so init must run before any of them. Consent is a string in
 * the private "settings" file, and checkIAP passes PurchaseChecker's answer on to the listener.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;

import utils.PurchaseChecker;

/**
 * The keyboard's stored settings; the application calls init at start.
 */
public final class Settings {
    private static final String CONSENT_NOT_SET = "consent_not_set";
    private static final String PREF_NEW_CONSENT = "new_consent";
    private static final Settings INSTANCE = new Settings();
    private Context context;

    public interface IAPStatusListener {
        void onResult(boolean isPremiumAvailable);
    }

    public static void init(Context context) {
        // Keeps the application context so that an activity passed in is not retained.
        INSTANCE.context = context.getApplicationContext();
    }

    public static Settings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getNewConsent() {
        return prefs().getString(PREF_NEW_CONSENT, CONSENT_NOT_SET);
    }

    public void setNewConsent(String consent) {
        prefs().edit().putString(PREF_NEW_CONSENT, consent).apply();
    }

    /** Answers through the listener whether premium can be bought. */
    public void checkIAP(IAPStatusListener listener) {
        PurchaseChecker checker = PurchaseChecker.getInstance();
        // isEnabled is read inside the callback, after fetch has already set its fetched flag.
        checker.fetch(context, () -> listener.onResult(checker.isEnabled()));
    }
}
