/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat internals that PreferenceListFragment
 * names: its DividerDecoration, the handler that binds the screen (message 1) and the runnable
 * that hands focus to the list.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

final class DividerDecoration extends RecyclerView.ItemDecoration {
    final PreferenceListFragment fragment;
    Drawable divider;
    int dividerHeight;
    boolean allowDividerAfterLastItem = true;

    DividerDecoration(PreferenceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int width = parent.getWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (dividerBelow(view, parent)) {
                int top = (int) view.getY() + view.getHeight();
                divider.setBounds(0, top, width, top + dividerHeight);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (dividerBelow(view, parent)) {
            outRect.bottom = dividerHeight;
        }
    }

    private boolean dividerBelow(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (!(holder instanceof PreferenceViewHolder) || !((PreferenceViewHolder) holder).isDividerAllowedBelow()) {
            return false;
        }
        int index = parent.indexOfChild(view);
        if (index < parent.getChildCount() - 1) {
            RecyclerView.ViewHolder next = parent.getChildViewHolder(parent.getChildAt(index + 1));
            return next instanceof PreferenceViewHolder && ((PreferenceViewHolder) next).isDividerAllowedAbove();
        }
        return allowDividerAfterLastItem;
    }
}

final class PreferenceBindHandler extends Handler {
    final PreferenceListFragment fragment;

    PreferenceBindHandler(PreferenceListFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // This stub binds the screen itself. PreferenceFragmentCompat's bindPreferences also calls
        // its onBindPreferences hook after attaching, and this stub leaves that call out.
        if (msg.what == 1) {
            PreferenceScreen screen = fragment.preferenceManager.getPreferenceScreen();
            if (screen != null) {
                fragment.recyclerView.setAdapter(fragment.createAdapter(screen));
                screen.onAttached();
            }
        }
    }
}

// kind 16: give focus to the preference list
final class DeferredAction implements Runnable {
    final int kind;
    final PreferenceListFragment fragment;

    DeferredAction(int kind, PreferenceListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This stub never reads kind, so every DeferredAction hands focus to the list, as
        // PreferenceFragmentCompat's request-focus runnable does.
        RecyclerView list = fragment.recyclerView;
        list.focusableViewAvailable(list);
    }
}
