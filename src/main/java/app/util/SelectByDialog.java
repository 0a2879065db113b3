/*
 * Shows a text dialog pre-filled with "*" and, on OK, turns the typed wildcard text into a regular
 * expression and appends every matching visible folder and file to the explorer's shared selection
 * list. show() must run before onClick, because onClick reads the input field that show() creates.
 */
package app.util;

import android.content.DialogInterface;
import android.text.InputType;

import ccc71.explorer.R;

import java.util.ArrayList;
import java.util.Locale;

import lib3c.app.explorer.explorer;
import lib3c.ui.widgets.lib3c_edit_text;

/**
 * Asks for a name pattern ('*' any text, '?' one character, case ignored) and adds every visible
 * entry whose name matches it to the selection; the listener then hears of the choice.
 */
public final class SelectByDialog implements DialogInterface.OnClickListener {
    public final explorer explorer;
    public ActionListener listener;
    public lib3c_edit_text input;

    public SelectByDialog(explorer explorer) {
        this.explorer = explorer;
    }

    public void show() {
        input = new lib3c_edit_text(explorer);
        // Starting at "*" means that pressing OK without typing selects every visible entry.
        input.setText("*");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        AlertBuilder dialog = new AlertBuilder(explorer);
        dialog.setTitle(R.string.menu_select_by);
        dialog.setView(input);
        dialog.setCancelable(true);
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(android.R.string.ok, this);
        dialog.show(true, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder regex = new StringBuilder();
        // The pattern is lower-cased here and each name is lower-cased before matching, so case
        // never matters.
        for (char c : input.getText().toString().toLowerCase(Locale.getDefault()).toCharArray()) {
            if (c == '*') regex.append(".*");
            else if (c == '?') regex.append('.');
            else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        String pattern = regex.toString();
        ArrayList<ExplorerFile> visible = new ArrayList<>(explorer.visibleFolders);
        // The ".." row is never selected.
        if (explorer.hasParentEntry && visible.size() != 0) visible.remove(0);
        visible.addAll(explorer.visibleFiles);
        for (ExplorerFile file : visible) {
            // String.matches needs the whole name to match, not just a part of it. The contains
            // check stops an entry that is already selected from being added twice.
            if (file.getName().toLowerCase(Locale.getDefault()).matches(pattern) && !explorer.selectedItems.contains(file)) {
                explorer.selectedItems.add(file);
            }
        }
        if (listener != null) listener.onConfirmed(true);
    }
}
