/*
 * Resizes the folder tree pane while a drag that began on the separator lasts, setting the tree's
 * width from the finger's screen position; on any other view the listener returns false and lets
 * the touch through unless a drag is under way.
 */
package app.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;

/**
 * Dragging the separator resizes the folder tree pane; the grid and the tree list get the moves
 * that leave the separator.
 */
public final class TreeSeparatorTouch implements View.OnTouchListener {
    public final explorer activity;
    public boolean dragging = false;

    public TreeSeparatorTouch(explorer activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Once dragging is set, moves that reach the grid or the tree list still resize the pane.
        if (!dragging && view.getId() != R.id.tree_separator) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                View tree = activity.findViewById(R.id.explorer_tree);
                if (tree != null) {
                    int[] location = new int[2];
                    tree.getLocationOnScreen(location);
                    ViewGroup.LayoutParams params = tree.getLayoutParams();
                    // The width is the finger's screen x less the tree's left edge, never below 0:
                    // tree at x 40 and finger at 340 gives 300.
                    params.width = Math.max(0, (int) event.getRawX() - location[0]);
                    tree.setLayoutParams(params);
                }
                break;
            // Up, cancel and any other action end the drag.
            default:
                dragging = false;
                break;
        }
        return true;
    }
}
