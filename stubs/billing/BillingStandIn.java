// Stand-in for the app store's billing service, which is not rebuilt here: it answers that premium
// was not bought. Only a test's own call to setPremiumPurchased may change that answer.
package billing;

public final class BillingStandIn {
    private static boolean premiumPurchased;

    private BillingStandIn() {
    }

    public static boolean isPremiumPurchased() {
        return premiumPurchased;
    }

    public static void setPremiumPurchased(boolean purchased) {
        premiumPurchased = purchased;
    }
}
