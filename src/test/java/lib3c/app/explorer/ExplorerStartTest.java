/*
 * Builds a temporary folder with two subfolders and four files, opens the explorer screen on it
 * through the Screen helper, and checks one walk through it. Every entry must be listed and a
 * folder row must sort ahead of a file row. A click on the Music row must enter that folder and
 * list its rock subfolder. The previous button must then bring the screen back to the starting
 * folder with its files listed again.
 */
package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import ccc71.explorer.R;

@RunWith(RobolectricTestRunner.class)
public class ExplorerStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheFolderOpensASubFolderAndComesBack() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "Music/rock").mkdirs();
        new File(root, "Pictures").mkdirs();
        for (String name : Arrays.asList("notes.txt", "README", "photo.jpg", "archive.zip")) {
            // Each file holds its own name as text, so none of them is empty.
            try (FileWriter w = new FileWriter(new File(root, name))) {
                w.write(name);
            }
        }
        explorer activity = Screen.open(root).get();

        List<String> rows = Screen.rows(activity);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Music", "Pictures", "notes.txt", "README", "photo.jpg", "archive.zip")));
        assertTrue("folders come first: " + rows, rows.indexOf("Pictures") < rows.indexOf("README"));

        Screen.click(activity, "Music");
        assertEquals(new File(root, "Music").getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).contains("rock"));

        activity.findViewById(R.id.button_previous).performClick();
        Screen.settle();
        assertEquals(root.getPath(), activity.currentFolder.getPath());
        assertTrue(Screen.rows(activity).contains("notes.txt"));
    }
}
