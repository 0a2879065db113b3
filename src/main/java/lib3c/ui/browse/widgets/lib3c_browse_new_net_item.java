/*
 * Header row for a network list with a new button and a drop-down of existing entries to
 * duplicate, filled from SdsInfo.names. Tapping new calls createNew(null) on the listener cast to
 * NetworkDialog. Picking a drop-down entry resets the drop-down and then calls createNew with that
 * entry's text. Nothing happens until setOnNewListener supplies a listener, and focus ids link the
 * two controls for keyboard movement.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.util.FileItemView;
import app.util.DropDownSelectionListener;
import app.util.SdsInfo;
import app.util.Prefs;
import app.util.NetworkDialog;
import app.util.OnNewNetworkListener;
import app.util.IconUtils;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_drop_down;

public class lib3c_browse_new_net_item extends LinearLayout implements FileItemView, DropDownSelectionListener, View.OnClickListener {
    public final lib3c_button newButton;
	
	public OnNewNetworkListener listener = null;

    public lib3c_browse_new_net_item(Context context) {
		this(context, new SdsInfo(), 0);
	}

    public lib3c_browse_new_net_item(Context context, SdsInfo sdsInfo, int defaultIconRes) {
        super(context);
    	float scale = getResources().getDisplayMetrics().density;
    	this.setOrientation(LinearLayout.HORIZONTAL);
		int margins = (int) (5 * scale);

		// Add the new button
		newButton = new lib3c_button(context);
		newButton.setText(R.string.text_new);
		// The focus links below refer to this id.
		newButton.setId(R.id.menu_new);
		newButton.setCompoundDrawablesWithIntrinsicBounds(defaultIconRes, 0, 0, 0);
		addView(newButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) newButton.getLayoutParams()).gravity = Gravity.CENTER;
		((LinearLayout.LayoutParams) newButton.getLayoutParams()).setMargins(margins, margins, margins, margins);
		newButton.setOnClickListener(this);
		// Fix the icon for this button
        Drawable drawable = newButton.getCompoundDrawables()[0];
        if (drawable != null) {
			// Get current Rect
			Rect r = drawable.getBounds();
			// Decide the size
			final float size = 18.0f * scale;
			// Calculate the X offsets
			final float extraWidth = (float) r.width() - size;
			final float leftOffset = extraWidth / 2.0f;
			r.right -= leftOffset;
			r.left += leftOffset;
			// Calculate the Y offsets
			final float extraHeight = (float) r.height() - size;
			final float topOffset = extraHeight / 2.0f;
			r.bottom -= topOffset;
			r.top += topOffset;
			// Update the drawable bounds
			drawable.setBounds(r);
			newButton.setCompoundDrawablesRelative(drawable, null, null, null);
		}

		// Add a drop down SDS list button
        lib3c_drop_down duplicateDropDown = new lib3c_drop_down(context);
        duplicateDropDown.setText(R.string.text_net_duplicate);
        duplicateDropDown.setId(R.id.dd_sds);
        duplicateDropDown.setEntries((String[]) sdsInfo.names);
        // Disable when there is nothing to duplicate
        if (((String[]) sdsInfo.names).length == 0) duplicateDropDown.setEnabled(false);
        addView(duplicateDropDown, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        ((LinearLayout.LayoutParams) duplicateDropDown.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) duplicateDropDown.getLayoutParams()).setMargins(margins, margins, margins, margins);
        duplicateDropDown.setOnItemSelectedListener(this);

        // Set keyboard focus
        setId(R.id.button);
        setNextFocusLeftId(R.id.menu_new);
        setNextFocusRightId(R.id.dd_sds);
        newButton.setNextFocusRightId(R.id.dd_sds);
        duplicateDropDown.setNextFocusLeftId(R.id.menu_new);

        ArrayList<View> views = new ArrayList<View>();
        views.add(newButton);
        views.add(duplicateDropDown);
        // addFocusables appends this layout's focusable views to the list in the given direction.
        addFocusables(views, View.FOCUS_RIGHT, View.FOCUSABLES_ALL);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onItemSelected(lib3c_drop_down parent, int position) {
		// Reset the drop down and duplicate the selected entry
		if (listener != null) {
			// Detaching the listener around setSelected(-1) keeps the reset from coming back here
			// as a new selection.
			parent.setOnItemSelectedListener(null);
			parent.setSelected(-1);
			parent.setOnItemSelectedListener(this);
			// Puts back the duplicate prompt text before the chosen entry is passed on.
			parent.setText(R.string.text_net_duplicate);
			((NetworkDialog) listener).createNew(parent.getEntries()[position]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View button) {
		// New button
		if (listener != null) {
			((NetworkDialog) listener).createNew(null);
		}
	}

    public void setIcon(int resource) {
        Context context = getContext();
        if (!Prefs.useTintedIcons()) {
			throw null;
		}
		IconUtils.setTintedIcon(resource, 0, context, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIcon(Bitmap bitmap) {
		throw null;
	}

	public void setOnNewListener(OnNewNetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the new button changes; the drop-down keeps its text color and size.
	 */
	public void setTextColor(int color) {
		newButton.setTextColor(color);
	}

	public void setTextSize(float size) {
		newButton.setTextSize(size);
	}

}
