/*
 * Stores an entries array and a selected index. Each click builds a new modal ListPopupWindow
 * anchored below the button with one row per entry. Picking a row dismisses the popup and goes
 * through setSelected, which updates the button text and tells the DropDownSelectionListener; code
 * can call setSelected directly with the same effect.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import app.util.DropDownSelectionListener;

/**
 * A button showing the selected entry; a click opens the list of entries below it.
 */
public class lib3c_drop_down extends AppCompatButton implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Empty by default, so a click before setEntries opens an empty list.
     */
    public String[] entries = new String[0];
    /**
     * -1 means nothing chosen.
     */
    public int selected = -1;
    public DropDownSelectionListener listener;
    public ListPopupWindow popup;

    public lib3c_drop_down(Context context) {
        // Passing null attrs routes both constructors through the one that installs the click
        // listener.
        this(context, null);
    }

    public lib3c_drop_down(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    public void setEntries(int arrayId) {
        // Looks up a string-array resource by id; an unknown id throws
        // Resources.NotFoundException.
        setEntries(getResources().getStringArray(arrayId));
    }

    public String[] getEntries() {
        return entries;
    }

    /**
     * Shows the entry at position (-1 selects none) and tells the listener.
     */
    public void setSelected(int position) {
        selected = position;
        // Out-of-range positions, -1 included, leave the text as it was, yet selected still takes
        // the value and the listener below is still called.
        if (position >= 0 && position < entries.length) {
            setText(entries[position]);
        }
        if (listener != null) {
            // Called on every setSelected, also when position equals the current selection.
            listener.onItemSelected(this, position);
        }
    }

    public void setOnItemSelectedListener(DropDownSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A fresh popup on each click picks up the current entries; the field keeps only the
        // latest so onItemClick can dismiss it.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        // The popup is closed first, so the listener runs with it already gone.
        setSelected(position);
    }
}
