/*
 * Answers explorer dialogs and the pull-to-refresh gesture for one explorer activity. The mode
 * fixed at construction picks what a confirmation does, and onRefresh reloads the shown folder
 * whatever the mode is.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib3c.app.explorer.explorer;

/**
 * Explorer answers chosen by mode: 0 exit confirmed, 1 a select-by choice was made, 4 tree pane
 * host, 5 all-files access confirmed, 6 pull to refresh, 7 terminal install confirmed.
 */
public final class ActionListener implements ConfirmListener, SwipeRefreshLayout.OnRefreshListener {
    public final explorer explorer;
    public final int mode;

    public ActionListener(explorer explorer, int mode) {
        this.explorer = explorer;
        this.mode = mode;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        // A declined dialog does nothing; modes with no case below, such as 4 and 6, also do
        // nothing when confirmed.
        if (!confirmed) return;
        try {
            switch (mode) {
                case 0:
                    explorer.finish();
                    break;
                case 1:
                    // Multi-select stays on only while at least one item is still selected.
                    explorer.setMultiSelect(explorer.selectedItems.size() != 0);
                    explorer.finishLoading(null, false);
                    break;
                case 5:
                    explorer.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + explorer.getPackageName())));
                    break;
                case 7:
                    explorer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageNames.terminal)));
                    break;
            }
        } catch (Exception e) {
            // startActivity throws when no activity handles the settings or store intent, so the
            // user gets a failure toast instead of a crash.
            ToastUtil.show(explorer, ccc71.explorer.R.string.text_op_failed);
        }
    }

    @Override
    public void onRefresh() {
        explorer.navigateTo(explorer.currentFolder, false);
    }
}
