package app.util;

/**
 * Product ids and subscription layout of the in-app purchases.
 */
public interface InAppsProvider {
    String getProID();

    String getAdsRemovalID();

    String getFileMultiSelectID();

    String getAdvancedThemeID();

    String[] getAllIDs();

    String getManageTabsID();

    int[] subscriptionContent();

    int[] subscriptionContentExtra();

    boolean isSubscribeModel();
}
