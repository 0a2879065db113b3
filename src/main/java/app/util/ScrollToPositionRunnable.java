package app.util;

import android.os.Handler;
import android.widget.AbsListView;

/**
 * Posted after a smooth scroll: jumps to the position if the scroll left it out of view.
 */
public final class ScrollToPositionRunnable implements Runnable {
    public final AbsListView listView;
    public final int position;
    public final Handler handler;

    public ScrollToPositionRunnable(AbsListView listView, int position, Handler handler) {
        this.listView = listView;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
            listView.setSelection(position);
        }
    }
}
