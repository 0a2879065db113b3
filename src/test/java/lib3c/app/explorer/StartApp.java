/*
 * Runs the explorer as an interactive session from the command line. main passes its arguments to
 * Session through a system property and runs Session as a single JUnit test under Robolectric.
 * Session starts the activity with a launcher intent, or with an intent for the path given as the
 * first argument. After the start and after each step read from standard input, show settles the
 * main looper, prints the title, tabs, grid rows, any open dialog, a new toast and started
 * activities, and saves a PNG. Each step is a word plus an argument, dispatched to a helper.
 * Missing targets and unknown steps are printed instead of failing.
 */
package lib3c.app.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ccc71.explorer.R;
import lib3c.ui.widgets.lib3c_drop_down;

/**
 * The start command (README): runs the app under Robolectric as a launcher does, prints the
 * screen, saves a PNG of it, then does the steps read from standard input, one a line.
 * Not a test: its name keeps it out of the test run.
 */
public class StartApp {
    /**
     * Prints each failure's trace to standard error and exits with 0 when the session passed and 1
     * otherwise.
     */
    public static void main(String[] args) {
        // Robolectric loads the session's class anew in its own class loader: the arguments go
        // through a system property.
        System.setProperty("explorer.start", String.join("\n", args));
        // bindService reaches the app's own services, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes draw render real pixels, so the saved PNG shows the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        private explorer activity;
        /**
         * Remembers the last toast printed, so the same toast is printed only once.
         */
        private Toast lastToast;

        @Test
        public void run() throws Exception {
            String start = System.getProperty("explorer.start", "");
            // An empty property means no arguments; otherwise the newline join from main is split
            // back into arguments.
            String[] arguments = start.isEmpty() ? new String[0] : start.split("\n");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            String shot = "explorer.png";
            // A directory as first argument opens it with the "lib3c.explore" action; any other
            // path is opened with ACTION_VIEW.
            if (arguments.length > 0) {
                File target = new File(arguments[0]).getAbsoluteFile();
                intent = target.isDirectory()
                        ? new Intent("lib3c.explore", Uri.fromFile(target))
                        : new Intent(Intent.ACTION_VIEW, Uri.fromFile(target));
            }
            // The second argument names the PNG file, which is "explorer.png" by default.
            if (arguments.length > 1) shot = arguments[1];
            // The device's primary storage: a folder of its own under the temporary folder.
            ShadowEnvironment.addExternalDir(new File(System.getProperty("java.io.tmpdir"), "explorer-sdcard").getPath());
            // setup takes the activity through create, start and resume, as a launch does.
            ActivityController<explorer> controller = Robolectric.buildActivity(explorer.class, intent).setup();
            activity = controller.get();
            show(shot);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Steps run until standard input ends, and each step is echoed first.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                // Splits at the first space only, so "field 1 my folder" gives step "field" and
                // argument "1 my folder".
                String[] step = line.split(" ", 2);
                String arg = step.length > 1 ? step[1] : "";
                switch (step[0]) {
                    case "click": row(Integer.parseInt(arg), false); break;
                    case "long": row(Integer.parseInt(arg), true); break;
                    case "menu": menu(arg); break;
                    case "text": text(arg); break;
                    case "ok": button(AlertDialog.BUTTON_POSITIVE); break;
                    case "cancel": button(AlertDialog.BUTTON_NEGATIVE); break;
                    case "back": activity.onBackPressed(); break;
                    // Changes the file name for this and later pictures.
                    case "shot": shot = arg; break;
                    case "press": press(arg); break;
                    case "field": field(arg); break;
                    case "pick": pick(Integer.parseInt(arg)); break;
                    case "search": search(arg); break;
                    default: System.out.println("unknown step: " + line);
                }
                // The screen is printed and saved after every step, unknown ones included.
                show(shot);
            }
            // Ends the activity's lifecycle before main exits.
            controller.pause().stop().destroy();
        }

        // Runs what the app posts, delayed posts too: the clock moves on as the wall clock does.
        private void settle() throws InterruptedException {
            // 40 rounds of 25 ms of looper time, each paired with 25 ms of real sleep (about 1 s),
            // so posts delayed up to 1 s run and results from background threads arrive.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
        }

        private AbsListView grid() {
            return activity.findViewById(R.id.explorer_content);
        }

        private void row(int n, boolean longPress) {
            AbsListView grid = grid();
            // An out-of-range row is reported, and nothing is clicked.
            if (n < 0 || n >= grid.getAdapter().getCount()) {
                System.out.println("no row " + n);
                return;
            }
            // A freshly built view for the row serves as the click target, even when the row is
            // not on screen.
            View child = grid.getAdapter().getView(n, null, grid);
            if (longPress) {
                // A long press selects the row, then opens the context menu on the visible child
                // if there is one, else on the built view.
                grid.setSelection(n);
                View shown = grid.getChildAt(n - grid.getFirstVisiblePosition());
                grid.showContextMenuForChild(shown != null ? shown : child);
            } else {
                grid.performItemClick(child, n, grid.getAdapter().getItemId(n));
            }
        }

        private void menu(String name) {
            // The name is resolved as an id in the app's package. The activity's options menu is
            // used only when Screen.menuItem returns false.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (!Screen.menuItem(id)) shadowOf(activity).clickMenuItem(id);
        }

        // The view with the id NAME (the app's, else Android's), else the button showing NAME,
        // in the open dialog first, else on the screen
        private void press(String name) {
            // Looks in the app's package first, then in Android's; the id is 0 when neither has
            // the name.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
            View view = null;
            // The open dialog is searched before the activity's window; once a view is found, or a
            // root is null, that root is skipped.
            for (View root : new View[]{Screen.openDialog() != null ? Screen.openDialog().getWindow().getDecorView() : null, activity.getWindow().getDecorView()}) {
                if (view != null || root == null) continue;
                view = id != 0 ? root.findViewById(id) : null;
                List<View> buttons = new ArrayList<>();
                Screen.all(root, TextView.class, buttons);
                // With no match by id, the first TextView whose text is exactly the name is used.
                for (View b : buttons) if (view == null && name.equals(String.valueOf(((TextView) b).getText()))) view = b;
            }
            if (view != null) view.performClick();
            else System.out.println("no view " + name);
        }

        // "N S": S into the N-th text field of the open dialog
        private void field(String arg) {
            String[] n = arg.split(" ", 2);
            List<View> fields = new ArrayList<>();
            if (Screen.openDialog() != null) Screen.all(Screen.openDialog().getWindow().getDecorView(), EditText.class, fields);
            int i = Integer.parseInt(n[0]);
            // An index past the last field is reported. With no text after the index, the field is
            // cleared.
            if (i < fields.size()) ((EditText) fields.get(i)).setText(n.length > 1 ? n[1] : "");
            else System.out.println("no text field " + i);
        }

        // entry N of the open dialog's drop-down: its list opens, then the entry is clicked
        private void pick(int n) {
            List<View> lists = new ArrayList<>();
            // Only the first drop-down of the open dialog is used.
            if (Screen.openDialog() != null) Screen.all(Screen.openDialog().getWindow().getDecorView(), lib3c_drop_down.class, lists);
            if (lists.isEmpty()) {
                System.out.println("no drop-down");
                return;
            }
            lib3c_drop_down dropDown = (lib3c_drop_down) lists.get(0);
            dropDown.performClick();
            // Clicking the drop-down opens its popup, and then the entry is clicked there; a false
            // result means there is no such entry.
            if (!dropDown.popup.performItemClick(n)) System.out.println("no entry " + n);
        }

        private void search(String query) {
            // The search view can be null when it has not been created. Passing true submits the
            // query as the search key would.
            if (activity.searchView == null) System.out.println("no search view");
            else activity.searchView.setQuery(query, true);
        }

        private void text(String s) {
            Dialog dialog = Screen.openDialog();
            View focus = dialog != null ? dialog.getCurrentFocus() : null;
            List<View> fields = new ArrayList<>();
            // When the dialog's focused view is not a text field, the first EditText of the dialog
            // is used instead.
            if (!(focus instanceof EditText) && dialog != null) Screen.all(dialog.getWindow().getDecorView(), EditText.class, fields);
            if (!fields.isEmpty()) focus = fields.get(0);
            if (focus instanceof EditText) ((EditText) focus).setText(s);
            else System.out.println("no text field");
        }

        private void button(int which) {
            if (Screen.openDialog() != null) Screen.button(which);
            else System.out.println("no dialog");
        }

        private static void texts(View view, List<String> out) {
            // Collects non-empty texts depth-first from visible views only. Children of list views
            // are skipped, because the grid's rows are printed from its adapter.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence t = ((TextView) view).getText();
                if (t != null && t.length() > 0) out.add(t.toString());
            }
            if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
            }
        }

        private void show(String shot) throws Exception {
            // Settles first, so the printout shows the state after the step's posted work has run.
            settle();
            // A finished activity prints only that line, and no picture is saved.
            if (activity.isFinishing()) {
                System.out.println("== the explorer has finished");
                return;
            }
            System.out.println("== " + activity.getTitle());
            View tabs = activity.findViewById(R.id.tabs);
            if (tabs != null) {
                List<String> t = new ArrayList<>();
                texts(tabs, t);
                System.out.println("tabs: " + String.join(" | ", t));
            }
            AbsListView grid = grid();
            Adapter adapter = grid != null ? grid.getAdapter() : null;
            // Every row is built from the adapter with no recycled view, so all rows are printed,
            // not only the ones on screen.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> t = new ArrayList<>();
                texts(adapter.getView(i, null, grid), t);
                System.out.println(i + ": " + String.join(" | ", t));
            }
            Dialog dialog = Screen.openDialog();
            if (dialog != null) {
                List<String> t = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), t);
                // An AlertDialog's list lives in a list view that texts skips, so its items are
                // added from the list's adapter.
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                    ListView list = ((AlertDialog) dialog).getListView();
                    for (int i = 0; i < list.getAdapter().getCount(); i++) t.add(String.valueOf(list.getAdapter().getItem(i)));
                }
                System.out.println("dialog: " + String.join(" | ", t));
            }
            Toast toast = ShadowToast.getLatestToast();
            // Compares the toast object with the last one, so a toast is printed once even when it
            // stays the latest across steps.
            if (toast != null && toast != lastToast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
            // Drains the queue of started activities, so each one is printed once.
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started.getAction() + " " + started.getData() + " " + started.getType());
            }
            View root = activity.getWindow().getDecorView();
            // Width and height are at least 1, because createBitmap rejects a size of zero, which
            // a view has before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
