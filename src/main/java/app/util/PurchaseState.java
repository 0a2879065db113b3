package app.util;

/**
 * Purchase messages waiting to be shown once by the next activity.
 */
public class PurchaseState {
    public static boolean thankYouPending;
    public static boolean ownedPending;
}
