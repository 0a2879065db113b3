package lib3c.ui;

import app.util.InAppsProvider;

/**
 * lib3c version of inapps configuration and settings.
 */

public class lib3c_inapps implements InAppsProvider {
    /**
     * Product ids for the three purchasable features; getAllIDs lists exactly these.
     */
    private static final String IA_REMOVE_ADS = "remove_ads_id";
    private static final String IA_MULTI_SELECT_FILE = "multi_select_file";
    private static final String IA_ADV_THEMING = "advanced_theming";

    @Override
    public String getProID(){
        return "ccc71.at";
    }

    // No SD links
    public String getMultiSDLinksID() {
        // The getters that return null here and below have no product id in this app.
        return null;
    }
    // No Advanced widgets
    public String getWidgetsID() {
        return null;
    }

    // Ad Removal
    @Override
    public String getAdsRemovalID(){
        return IA_REMOVE_ADS;
    }
    // Allow MultiSelect
    @Override
    public String getFileMultiSelectID() {
        return IA_MULTI_SELECT_FILE;
    }
    // Allow advanced theming
    @Override
    public String getAdvancedThemeID() {
        return IA_ADV_THEMING;
    }

    @Override
    public String[] getAllIDs() {
        // Fixed order: ads removal, multi-select, advanced theming. Only the non-null ids are
        // listed.
        return new String[]{
                getAdsRemovalID(),
                getFileMultiSelectID(),
                getAdvancedThemeID()
        };
    }

    // No manage tabs
    @Override
    public String getManageTabsID() {
        return null;
    }
    // No profiles
    public String getMultiProfiles(){
        return null;
    }
    // No backups
    public String getMultiBackups(){
        return null;
    }
    // No notifs
    public String getMultiNotifs(){
        return null;
    }
    // No limits
    public String getMultiLimits(){
        return null;
    }
    // No batteries
    public String getMultiBatteries(){
        return null;
    }
    // No watches
    public String getMultiWatches() {
        return null;
    }
    // No markers
    public String getAutoMarkers() {
        return null;
    }
    // No apps
    public String getMultiApps(){
        return null;
    }
    // No overlays
    public String getMultiOverlays(){
        return null;
    }
    // No schedules
    public String getMultiSchedules(){
        return null;
    }

    public String getRateID() {
        return null;
    }

    // no percent MV
    public String getPercentMV() {
        return null;
    }
    // no sort apps
    public String getSortApps() {
        return null;
    }
    // no record
    public String getFullRecordingID() {
        return null;
    }
    // no boost
    public String getBoost() {
        return null;
    }
    // no cleaner
    public String getCleanSystem() {
        return null;
    }
    // no apps install
    public String getAppsInstall() {
        return null;
    }
    // no secondary backup
    public String getSecondaryBackupID() {
        return null;
    }
    // no trim
    public String getTrim() {
        return null;
    }
    // no auto kill
    public String getAutoKillID() {
        return null;
    }
    // no charger config
    public String getChargerConfig() {
        return null;
    }
    // no build presets
    public String getBuildPresetsID() {
        return null;
    }

    /**
     * Subscription content to show
     */
    @Override
    public int[] subscriptionContent(){
        // A new array on every call, so a caller may change it without affecting later calls.
        return new int[]{0, 1, 6};
    }

    /**
     * Extra features to show
     */
    @Override
    public int[] subscriptionContentExtra(){
        // An empty array rather than null, so callers can iterate it directly.
        return new int[0];
    }

    // use subscriptions
    @Override
    public boolean isSubscribeModel() {
        // Purchases here follow the subscription model.
        return true;
    }
}
