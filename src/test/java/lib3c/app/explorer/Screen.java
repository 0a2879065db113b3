package lib3c.app.explorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ccc71.explorer.R;

/** Test helper: starts the explorer as a launcher or another app does, and reads its screen. */
final class Screen {
    private Screen() {
    }

    /** Starts the explorer on a folder through the "lib3c.explore" action, with a primary storage. */
    static ActivityController<explorer> open(File folder) {
        ShadowEnvironment.addExternalDir(new File(folder, ".sdcard").getPath());
        ActivityController<explorer> controller = Robolectric.buildActivity(explorer.class,
                new Intent("lib3c.explore", Uri.fromFile(folder))).setup();
        settle();
        return controller;
    }

    /** Lets the background tasks finish and the main looper run what they post. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static AbsListView grid(explorer activity) {
        return activity.findViewById(R.id.explorer_content);
    }

    /** The first text of each row of the grid, as the user reads it. */
    static List<String> rows(explorer activity) {
        AbsListView grid = grid(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(grid.getAdapter().getView(i, null, grid), texts);
            names.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return names;
    }

    /** Clicks the grid row that shows the name. */
    static void click(explorer activity, String name) {
        // a listing still loading (a slower machine) is waited for, 20 s at most
        for (int i = 0; i < 25 && (grid(activity).getAdapter() == null || !rows(activity).contains(name)); i++) settle();
        int row = rows(activity).indexOf(name);
        AbsListView grid = grid(activity);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        settle();
    }

    /** Long-presses the row that shows the name: its context menu opens. */
    static void longPress(explorer activity, String name) {
        AbsListView grid = grid(activity);
        int row = rows(activity).indexOf(name);
        assertTrue(name + " in " + rows(activity), row >= 0);
        grid.showContextMenuForChild(grid.getChildAt(row - grid.getFirstVisiblePosition()));
        settle();
    }

    /** The newest dialog that is still showing (one shown over it, a task's progress, may be gone); null when none is. */
    static Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Picks the item with the id in the open dialog's menu; false when it has none. */
    static boolean menuItem(int id) {
        Dialog dialog = openDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                settle();
                return true;
            }
        }
        return false;
    }

    /** Picks the item with the id in the open context menu. */
    static void contextItem(int id) {
        if (!menuItem(id)) throw new AssertionError("no context item " + id);
    }

    /** Presses the open dialog's button (AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL). */
    static void button(int which) {
        Dialog dialog = openDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    /** Types into the open dialog's text field (when given) and presses its OK button. */
    static void answer(String text) {
        Dialog dialog = openDialog();
        if (text != null) {
            View focus = dialog.getCurrentFocus();
            (focus instanceof EditText ? (EditText) focus : find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        button(AlertDialog.BUTTON_POSITIVE);
    }

    /** The first view of the type in the tree. */
    static <T> T find(View view, Class<T> type) {
        List<View> found = new ArrayList<>();
        all(view, type, found);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return type.cast(found.get(0));
    }

    /** Each view of the type in the tree, in order. */
    static void all(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
