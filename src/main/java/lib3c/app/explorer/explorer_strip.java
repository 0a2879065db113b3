/*
 * Implements a horizontal tab bar for the file explorer. Each tab is an inflated item view in
 * tabContainer, and it is paired by position with an ExplorerFile in tabs. selectedTab indexes
 * both lists. insertTab builds a tab, and addTab, the add button and the close and title clicks in
 * onClick move selectedTab and report the change to the TabChangeListener, using keys from
 * getTabKey. refreshTabs then restyles every tab: the selected tab shows the full title from
 * getTabTitle, and the others show the shortened getShortTabTitle. getAllTabs flattens the tab
 * paths into one "|"-joined string.
 */
package lib3c.app.explorer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.util.AsyncWriteTask;
import app.util.SafDocumentFile;
import app.util.ExplorerDatabase;
import app.util.TabChangeListener;
import app.util.ExplorerViewState;
import app.util.ExplorerFile;
import app.util.FileFactory;
import app.util.IconLoadTask;
import app.util.ArchiveEntryFile;
import app.util.NetFolder;
import app.util.Prefs;
import app.util.ValueMappings;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_text_view;

public class explorer_strip extends LinearLayout implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Parent of the tab views, filled by insertTab; its child order must match the order of tabs.
     */
    public final LinearLayout tabContainer;
    public OnLongClickListener longClickListener;
    public TabChangeListener tabChangeListener;
    /**
     * Text size for tab titles, overwritten in the constructor from the tab font size preference.
     */
    public float tabTextSize = 12f;
    public boolean lightTheme;
    public String[] tabNames = new String[0];
    /**
     * Index of the active tab, used for both tabContainer and tabs; callers move it only after the
     * matching view has been inserted or removed.
     */
    public int selectedTab = 0;
    /**
     * Holds one ExplorerFile per tab, at the same position as that tab's view in tabContainer.
     */
    public final ArrayList<ExplorerFile> tabs;

    public explorer_strip(Context context) {
        this(context, null);
    }

    /**
     * Inflates the strip layout into this view, then reads theme and font preferences; the
     * preference reads are skipped in the layout editor's edit mode.
     */
    public explorer_strip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.tabs = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.at_explorer_strip, this, true);

        tabContainer = findViewById(R.id.strip_tabs);

        if (!this.isInEditMode()) {
            lightTheme = Prefs.isLightTheme();
            // The preference is stored as a string, so Integer.parseInt throws
            // NumberFormatException if it holds anything non-numeric.
            int tabSize = Integer.parseInt(Prefs.getReader().getString(context.getString(R.string.PREFSKEY_TAB_FONT_SIZE), context.getString((R.string.prefs_font_size_default))));
            // Maps the preference to a size: 0 gives 9, 1 gives 11.7, 3 gives 18 and 4 gives 22.5;
            // any other value, including 2, falls to the default of 14.4.
            switch (tabSize) {
                case 0: {
                    tabTextSize = 9f;
                    break;
                }
                case 1: {
                    tabTextSize = 11.7f;
                    break;
                }
                default: {
                    tabTextSize = 14.4f;
                    break;
                }
                case 3: {
                    tabTextSize = 18f;
                    break;
                }
                case 4: {
                    tabTextSize = 22.5f;
                    break;
                }
            }

            // set background color
            this.setBackgroundColor(Prefs.getBackgroundColor());

            // The add button routes to onClick, which matches its strip_add id.
            AppCompatImageView addButton = findViewById(R.id.strip_add);
            addButton.setOnClickListener(this);
            if (lightTheme) {
                addButton.setImageResource(R.drawable.ic_action_new_light);
            }
        }

        new AsyncWriteTask(context);
    }

    /**
     * Builds the full title used for the selected tab. "/home:" becomes the localized home label,
     * and paths containing "://" are renamed through expandVirtualPath. A trailing slash is
     * trimmed unless the title is a single character, so "/sdcard/Download/" becomes
     * "/sdcard/Download" while "/" stays "/".
     */
    public static String getTabTitle(final ExplorerFile entry) {
        final String title = entry.getPath();
        if (title == null)
            return ""; // no path string

        if (title.equals("/home:"))
            return lib3c_root.getContext().getString(R.string.text_home);

        String shortTitle;
        if (title.contains("://")) {
            shortTitle = expandVirtualPath(entry);
        } else {
            shortTitle = title;
        }

        if (shortTitle.length() <= 1 || ! shortTitle.endsWith("/"))
            return shortTitle;

        // remove trailing '/', except when we have root '/'
        return ValueMappings.trimSuffix(1, shortTitle, 0);
    }

    /**
     * Builds the compact title for unselected tabs. Paths of two characters or fewer are returned
     * unchanged. For a SAF document, the text up to the first ':' is dropped when something
     * follows it, so "primary:DCIM" becomes "DCIM".
     */
    public static String getShortTabTitle(final ExplorerFile file) {
        final String path = file.getPath();
        if (path == null)
            return ""; // no path string
        if (path.equals("/home:"))
            return lib3c_root.getContext().getString(R.string.text_home);

        if (path.length() <= 2)
            return path;

        String shownDir; // By default show the full path
        if (path.contains("://")) {
            shownDir = expandVirtualPath(file);
        } else if (file instanceof SafDocumentFile) {
            int pos = path.indexOf(":");
            if (pos != -1 && path.length() > pos + 1) {
                shownDir = path.substring(pos + 1);
            } else {
                shownDir = path;
            }
        } else {
            shownDir = path;
        }

        // Searching from length-2 skips a trailing slash, so pos is the slash before the last
        // segment, or -1 if there is none.
        int pos = shownDir.lastIndexOf('/', shownDir.length() - 2);
        // If the last segment has six or fewer characters, the title is an ellipsis plus the final
        // six characters. For example, "/sdcard/Music" (length 13, pos 7) gives "…/Music". A
        // longer segment is shown alone, so "/storage/emulated/0/Download" gives "Download".
        // Strings of six or fewer characters with no slash get last <= 0 and fall through
        // unchanged.
        if (pos >= shownDir.length() - 6 - 1) {
            int last = shownDir.length() - 6;
            if (last > 0)
                return "\u2026" + shownDir.substring(last);
        } else {
            shownDir = shownDir.substring(pos + 1);
        }

        if (shownDir.length() <= 1 || !shownDir.endsWith("/"))
            return shownDir;

        // remove trailing '/', except when we have root '/'
        return ValueMappings.trimSuffix(1, shownDir, 0);
    }

    /**
     * Turns a network URL into "name:" plus a relative path, using the saved network folders.
     * Archive entries and paths without "://" are returned unchanged, and so is any path that no
     * saved folder prefixes.
     */
    public static String expandVirtualPath(ExplorerFile entry) {
        final String pathString = entry.getPath();

        if (!(entry instanceof ArchiveEntryFile) && pathString.indexOf("://") != -1) {
            // We have a nw root, try to get it
            ExplorerDatabase sqldb = new ExplorerDatabase(lib3c_root.getContext(), 2);
            // Opens the database at version 2, reads every saved network folder into an array,
            // then closes it.
            NetFolder[] entries = sqldb.getNets();
            sqldb.close();

            ExplorerFile found = null;
            String root = null;

            for (NetFolder folder : entries) {
                ExplorerFile folderFile = FileFactory.fromNet(folder);

                // A folder matches when its path is a prefix of this path. Among several matches,
                // the one with the shorter path replaces the current choice, so the shortest
                // matching prefix is kept.
                if (folderFile.getPath() != null
                        && pathString.startsWith(folderFile.getPath())
                        && (found == null
                        || found.getPath().length() > folderFile.getPath().length())) {
                    root = folder.name;
                    found = folderFile;
                }
            }

            if (found != null) {
                String fp = pathString.substring(found.getPath().length());
                if (!fp.equals("/") && !fp.isEmpty()) {
                    if (!fp.startsWith("/"))
                        fp = "/" + fp;
                    return root + ":" + fp;
                }
                return root + ":";
            }
        }
        return pathString;
    }

    /**
     * Restyles every tab from tabs and selectedTab. It assumes tabs has at least as many entries
     * as tabContainer has children, because tabs.get(i) is used for each child.
     */
    public final void refreshTabs() {
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout child = (LinearLayout) tabContainer.getChildAt(i);
            final TextView text = child.findViewById(R.id.title);
            final AppCompatImageView close = child.findViewById(R.id.strip_delete);
            final View selected = child.findViewById(R.id.strip_selected);

            final ExplorerFile tabEntry = tabs.get(i);

            if (i == selectedTab) {
                text.setTextColor(ContextCompat.getColor(getContext(), lightTheme ? R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark));
                text.setText(getTabTitle(tabEntry));
                selected.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(ContextCompat.getColor(getContext(), lightTheme ? R.color.abc_secondary_text_material_light : R.color.abc_secondary_text_material_dark));
                text.setText(getShortTabTitle(tabEntry));
                selected.setVisibility(View.INVISIBLE);
            }
            // Close buttons are hidden when only one tab remains, so the last tab cannot be
            // closed.
            close.setVisibility(count == 1 ? View.INVISIBLE : View.VISIBLE);
            // Starts a fresh asynchronous icon load for every tab on every refresh.
            loadTabIcon(child, tabEntry);
        }
    }

    /**
     * Inserts a tab for dir right after the current one and selects it. The listener gets a null
     * file with the old and new tab keys, followed by a full restyle.
     */
    public final void addTab(ExplorerFile dir) {
        insertTab(selectedTab + 1, dir);
        selectedTab++;
        if (tabChangeListener != null && selectedTab < tabs.size()) {
            tabChangeListener.switchTab(null, getTabKey(selectedTab - 1), getTabKey(selectedTab));
        }
        refreshTabs();
    }

    /**
     * Creates one tab view and inserts it, with its file, at index in both tabContainer and tabs.
     * Callers such as addTab change selectedTab afterwards and rely on refreshTabs for final
     * styling.
     */
    public final void insertTab(final int index, ExplorerFile dir) {
        final Context ctx = getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without attaching, so addView below can place it at the requested index.
        final LinearLayout tab = (LinearLayout) inflater.inflate(R.layout.at_explorer_strip_item, tabContainer, false);
        final lib3c_text_view text = tab.findViewById(R.id.title);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine();
        text.setTextSizeInternal(tabTextSize);
        text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        text.setMaxLines(1);
        text.setSingleLine();
        text.setSelected(true);
        // Caps the title width at two thirds of the screen width; longer titles are ellipsized in
        // the middle.
        text.setMaxWidth(2 * ctx.getResources().getDisplayMetrics().widthPixels / 3);
        text.setContentDescription(ctx.getString(R.string.text_path));

        text.setOnClickListener(this);
        text.setOnLongClickListener(this);

        tabContainer.addView(tab, index);
        int position = tabContainer.indexOfChild(tab);
        View selected = tab.findViewById(R.id.strip_selected);
        selected.setBackgroundColor(Prefs.getAccentColor());
        // This compares against selectedTab before callers update it, so a tab added after the
        // current one is first drawn as unselected.
        if (position == selectedTab) {
            text.setTextColor(ctx.getResources().getColor(lightTheme ? R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark, null));
            text.setText(getTabTitle(dir));
            selected.setVisibility(View.VISIBLE);
        } else {
            text.setTextColor(ctx.getResources().getColor(lightTheme ? R.color.abc_secondary_text_material_light : R.color.abc_secondary_text_material_dark, null));
            text.setText(getShortTabTitle(dir));
            selected.setVisibility(View.INVISIBLE);
        }
        // Replaces the generic description set earlier with the full title of this tab.
        text.setContentDescription(getTabTitle(dir));

        // Must use the same index as addView so that tabs stays aligned with tabContainer.
        tabs.add(index, dir);

        final AppCompatImageView close = tab.findViewById(R.id.strip_delete);
        close.setOnClickListener(this);
        // Only this new tab's close button is set here; refreshTabs updates the others once the
        // count changes.
        close.setVisibility(tabs.size() == 1 ? View.INVISIBLE : View.VISIBLE);
        close.setContentDescription(ctx.getString(R.string.text_close_navbar));
        if (lightTheme)
            close.setImageResource(R.drawable.navigation_cancel_light);

        loadTabIcon(tab, dir);
    }

    /**
     * Uses the tab view's hash code as a key that identifies the tab even after other tabs move.
     * It returns 0 for a position with no view, and the delete path treats 0 as "no key".
     */
    public final int getTabKey(int position) {
        View tab = tabContainer.getChildAt(position);
        if (tab != null)
            return tab.hashCode();
        return 0;
    }

    public final void loadTabIcon(final LinearLayout tabLayout, final ExplorerFile entry) {
        final AppCompatImageView icon = tabLayout.findViewById(R.id.img);
        // Icon taps also reach onClick; since the icon is neither add nor delete, they take the
        // switch-tab branch, just like a title tap.
        icon.setOnClickListener(this);
        new IconLoadTask(this, entry, icon).execute();
    }

    private static final String TAB_SEPARATOR = "|";

    /**
     * Joins the paths of all tabs with "|", skipping null entries, tabs without a path and
     * "/search:" tabs, then drops the final separator. For example, "/sdcard", "/search:x" and "/"
     * give "/sdcard|/", and an empty result gives "".
     */
    public String getAllTabs() {
        final StringBuilder result = new StringBuilder();
        for (ExplorerFile item : tabs) {
            if (item != null && item.getPath() != null && !item.getPath().startsWith("/search:")) {
                result.append(item.getPath()).append(TAB_SEPARATOR);
            }
        }
        if (result.length() != 0) {
            return result.substring(0, result.length() - TAB_SEPARATOR.length());
        }
        return result.toString();
    }

    @Override
    public final int indexOfChild(View child) {
        return tabContainer.indexOfChild(child);
    }

    @Override
    public final void onClick(final View item) {
        final int itemId = item.getId();
        if (itemId == R.id.strip_add) {
            // add same tab
            insertTab(selectedTab + 1, tabs.get(selectedTab));
            selectedTab++;
            if (tabChangeListener != null && selectedTab < tabs.size()) {
                tabChangeListener.switchTab(null, getTabKey(selectedTab - 1), getTabKey(selectedTab));
            }
        } else if (itemId == R.id.strip_delete) {
            // delete the tab that had the click
            int index = tabContainer.indexOfChild((View) item.getParent().getParent());
            int tabKey = 0;
            if (tabChangeListener != null) {
                tabKey = getTabKey(index);
                if (tabKey != 0) {
                    // remove everything for the specific tab key
                    explorer expl = (explorer) tabChangeListener;
                    expl.savedFileLists.remove(Integer.valueOf(tabKey));
                    expl.savedHistories.remove(Integer.valueOf(tabKey));
                    expl.savedIndexes.remove(Integer.valueOf(tabKey));
                    expl.savedSelections.remove(Integer.valueOf(tabKey));
                }
            }
            if (index < tabContainer.getChildCount() && index >= 0) {
                // The key is read before removeViewAt, because afterwards the view, and so its
                // hash code, is gone.
                tabKey = getTabKey(index);
                tabContainer.removeViewAt(index);
                if (index < tabs.size()) {
                    tabs.remove(index);
                }
                int oldTab = selectedTab;
                // When a tab at or before the selection is removed, the selection shifts down one
                // so it stays on the same tab. The listener is only told when the selected tab
                // itself was removed. For example, with A, B, C selected at 2, closing B gives 1
                // (still C) with no switch; closing C gives 1 and switchTab(B, key of C, key of
                // B).
                if (oldTab >= index && oldTab > 0) {
                    selectedTab = oldTab - 1;
                    if (oldTab == index && tabChangeListener != null && selectedTab < tabs.size()) {
                        tabChangeListener.switchTab(tabs.get(selectedTab), tabKey, getTabKey(selectedTab));
                    }
                } else if (oldTab == index) {
                    tabChangeListener.switchTab(tabs.get(oldTab), tabKey, getTabKey(selectedTab));
                }
            }
        } else {
            // switch to tab
            final int index = tabContainer.indexOfChild((View) item.getParent().getParent());
            if (index != -1) {
                // Tapping another tab selects it and passes its file and both keys to the
                // listener.
                if (index != this.selectedTab) {
                    int oldTab = selectedTab;
                    selectedTab = index;
                    if (tabChangeListener != null && index < tabs.size()) {
                        tabChangeListener.switchTab(tabs.get(selectedTab), getTabKey(oldTab), getTabKey(selectedTab));
                    }
                } else if (tabChangeListener != null && selectedTab < tabs.size()) {
                    // Tapping the already selected tab cycles the explorer's view type through 0,
                    // 1 and 2, saves it as "lastExplorerView" and applies it with storeViewConfig.
                    explorer expl = (explorer) tabChangeListener;
                    ExplorerViewState viewState = expl.viewSettings;
                    if (++viewState.type > 2)
                        viewState.type = 0;
                    Prefs.putInt(viewState.type, "lastExplorerView");
                    expl.storeViewConfig();
                }
            }
        }
        refreshTabs();
    }

    @Override
    public final boolean onLongClick(View view) {
        if (longClickListener != null) {
            return longClickListener.onLongClick(view);
        }
        return false;
    }

    /**
     * Replaces the folder shown by the selected tab.
     */
    public void setCurrentTab(ExplorerFile dir) {
        setTab(selectedTab, dir);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Points an existing tab at dir by updating its title, file and icon, with the typeface reset
     * to normal. An index past the last tab inserts a new tab there instead. The selection marker
     * and close button are left for refreshTabs.
     */
    public void setTab(int tabIndex, ExplorerFile dir) {
        if (tabContainer.getChildCount() > tabIndex) {
            LinearLayout tab = (LinearLayout) tabContainer.getChildAt(tabIndex);
            TextView text = tab.findViewById(R.id.title);
            text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            if (tabIndex == selectedTab) {
                text.setText(getTabTitle(dir));
            } else {
                text.setText(getShortTabTitle(dir));
            }
            if (tabs.size() > tabIndex) {
                tabs.set(tabIndex, dir);
            }
            loadTabIcon(tab, dir);
        } else {
            insertTab(tabIndex, dir);
        }
    }
}
