/*
 * Extends the plain browse row with edit and delete image buttons on the right. The three-argument
 * constructor builds the base row with depth 0 and gives the label weight 1 so both 42dp buttons
 * keep their width. It then adds the two buttons, which share one layout params object. Clicks
 * come back to onClick, which tells the buttons apart by view id and forwards to whichever
 * listener is set; with a null listener the click does nothing.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.OnCheckListener;
import app.util.Prefs;
import app.util.OnDeleteListener;
import app.util.OnEditListener;

import ccc71.explorer.R;

import lib3c.ui.widgets.lib3c_check_box;

public class lib3c_browse_edit_item extends lib3c_browse_item implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public OnEditListener editListener = null;
	public OnDeleteListener deleteListener = null;

	public lib3c_browse_edit_item(Context context) {
		super(context);
	}

	public lib3c_browse_edit_item(int defaultIcon, Context context, String defaultText) {
		// Depth 0 gives the horizontal base layout with a 42dp icon and a label.
		super(context, defaultIcon, defaultText, 0);

		LinearLayout.LayoutParams llparams;

		// Let the label take the remaining width
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llparams.weight = 1;
		label.setLayoutParams(llparams);

		/* add edit button */
		final float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
		llparams = new LinearLayout.LayoutParams(dpAsPixels, dpAsPixels);

		final AppCompatImageView editButton = new AppCompatImageView(context);
		editButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		editButton.setContentDescription(context.getString(R.string.menu_edit));
		// With action icons on, the drawable is the light or dark variant chosen by theme;
		// otherwise a marker drawable is used.
		if (Prefs.useActionIcons()) {
			if (Prefs.isLightTheme()) {
				editButton.setImageResource(R.drawable.ic_action_edit_light);
			}
			else {
				editButton.setImageResource(R.drawable.ic_action_edit);
			}
		}
		else {
			editButton.setImageResource(R.drawable.marker);
		}
		int padding = (int) (5 * scale);
		editButton.setPadding(padding, padding, padding, padding);
		// Added after the label, so edit sits left of delete.
		addView(editButton, llparams);
		// onClick compares against this id to tell edit from delete.
		editButton.setId(R.id.cb_browser_edit);
		editButton.setOnClickListener(this);

		/* add delete button */
		final AppCompatImageView deleteButton = new AppCompatImageView(context);
		deleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		deleteButton.setContentDescription(context.getString(R.string.text_delete));
		if (Prefs.useActionIcons()) {
			if (Prefs.isLightTheme()) {
				deleteButton.setImageResource(R.drawable.navigation_cancel_light);
			}
			else {
				deleteButton.setImageResource(R.drawable.navigation_cancel);
			}
		}
		else {
			deleteButton.setImageResource(R.drawable.exclude_active);
		}
		padding = (int) (5 * scale);
		deleteButton.setPadding(padding, padding, padding, padding);
		// Reuses the same 42dp square params object as the edit button.
		addView(deleteButton, llparams);
		deleteButton.setId(R.id.cb_browser_delete);
		deleteButton.setOnClickListener(this);
	}

	public lib3c_browse_edit_item(Context context, AttributeSet as) {
		super(context, as);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCheckedChanged(CompoundButton check, boolean state) {
	}

	@Override
	public final void onClick(View view) {
		// Each branch needs both the matching id and a set listener; the row passes itself so the
		// listener knows which item was hit.
		if (view.getId() == R.id.cb_browser_edit && editListener != null) {
			// Edit
			editListener.onEdit(this);
		} else if (view.getId() == R.id.cb_browser_delete && deleteListener != null) {
			// Delete
			deleteListener.onDelete(this);
		}
	}

	public void setChecked(boolean checked) {
		lib3c_check_box cb;
		// Searches this row for a check box by id; none is created here, so the call changes
		// nothing when it is absent.
		cb = findViewById(R.id.cb_browser_check);
		if (cb != null) cb.setChecked(checked);
	}

	public void setOnCheckListener(OnCheckListener listener) {
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnEditListener(OnEditListener listener) {
		editListener = listener;
	}
}
