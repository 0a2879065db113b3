/*
 * On a long press, drops the pending copy or cut operation. It hides the interrupt button, empties
 * both of the explorer's item lists and shows a toast.
 */
package app.util;

import android.view.View;
import android.widget.Button;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;

public final class ExplorerLongClickListener implements View.OnLongClickListener {
    public final explorer owner;
    public final Button interruptButton;

    public ExplorerLongClickListener(explorer owner, Button interruptButton) {
        this.owner = owner;
        this.interruptButton = interruptButton;
    }

    @Override
    public final boolean onLongClick(View v) {
        interruptButton.setVisibility(View.GONE);
        owner.copiedItems.clear();
        owner.cutItems.clear();
        ToastUtil.show(owner, R.string.text_op_interrupted);
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return true;
    }
}
