package app.util;

import android.view.View;

/**
 * Posted for a menu item view once it is attached; kind 25 clears its parent's background.
 */
public class ViewTask implements Runnable {
    private final int kind;
    private final View view;

    public ViewTask(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (kind == 25 && view.getParent() instanceof View) {
            ((View) view.getParent()).setBackgroundColor(0);
        }
    }
}
