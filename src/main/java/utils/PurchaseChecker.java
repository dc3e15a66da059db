package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.BillingStandIn;

/**
 * Asks the billing service whether premium was bought; premium is offered once that answer is in
 * and it was not.
 */
public final class PurchaseChecker {
    private static final PurchaseChecker INSTANCE = new PurchaseChecker();
    private boolean fetched;
    private boolean premiumPurchased;

    public static PurchaseChecker getInstance() {
        return INSTANCE;
    }

    public void fetch(Context context, Runnable callback) {
        premiumPurchased = BillingStandIn.isPremiumPurchased();
        fetched = true;
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public boolean isEnabled() {
        return fetched && !premiumPurchased;
    }
}
