/*
 * Header row for a favorites list with a new button and a from-provider button. Both go through
 * onClick, which acts only once a listener is set and casts that listener to FavoriteDialog to
 * reach its activity and callback. New opens the favorite dialog with empty fields. From provider
 * stores a TreeRequest in AccessRequests.pendingTreeRequest and starts the system document-tree
 * picker with request code 10001, so the request is in place when the picker returns. Text color
 * and size setters affect only the new button.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.util.AccessRequests;
import app.util.FileItemView;
import app.util.FavoriteEditAction;
import app.util.Prefs;
import app.util.RefreshCallback;
import app.util.TreeRequest;
import app.util.FavoriteDialog;
import app.util.OnNewFavoriteListener;
import app.util.IconUtils;

import ccc71.explorer.R;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_button;

public class lib3c_browse_new_fav_item extends LinearLayout implements FileItemView, View.OnClickListener {
    public OnNewFavoriteListener listener = null;
	public final lib3c_button newButton;
	public final lib3c_button fromProviderButton;

    public lib3c_browse_new_fav_item(Context context) {
		// Icon resource 0 leaves the new button without a compound drawable.
		this(context, 0);
	}

    public lib3c_browse_new_fav_item(Context context, int defaultIconResource) {
        super(context);
    	float scale = getResources().getDisplayMetrics().density;
    	this.setOrientation(LinearLayout.HORIZONTAL);
		// Quick setPadding
		int margins = (int) (5.0f * scale);
		this.setPadding(margins, margins, margins, margins);

		// Add the new button
		newButton = new lib3c_button(context);
		newButton.setText(R.string.text_new);
    	newButton.setCompoundDrawablesWithIntrinsicBounds(defaultIconResource, 0, 0, 0);
		addView(newButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) newButton.getLayoutParams()).setMargins(margins, margins, margins, margins);
		((LinearLayout.LayoutParams) newButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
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
			// Sets the drawable again so the button lays it out with the new bounds.
			newButton.setCompoundDrawablesRelative(drawable, null, null, null);
		}

		// Add a from provider button
        fromProviderButton = new lib3c_button(context);
        fromProviderButton.setText(R.string.from_provider);
        // Weight 1 gives the provider button the width the new button leaves.
        addView(fromProviderButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        ((LinearLayout.LayoutParams) fromProviderButton.getLayoutParams()).setMargins(margins, margins, margins, margins);
        ((LinearLayout.LayoutParams) fromProviderButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        fromProviderButton.setOnClickListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View button) {
		if (listener != null) {
			Activity activity;
			if (button == newButton) {
				// New
				FavoriteDialog dialog = (FavoriteDialog) listener;
				// Opens the dialog with two empty strings and a FavoriteEditAction bound to the
				// listener's dialog.
				FavoriteDialog.show(dialog.activity, "", "", new FavoriteEditAction(dialog, 1));
			} else if (button == fromProviderButton) {
				// From Provider
				FavoriteDialog dialog = (FavoriteDialog) listener;
				activity = dialog.activity;
				try {
					RefreshCallback callback = dialog.callback;
					TreeRequest request = new TreeRequest();
					// Weak references let the activity, callback and dialog be collected while the
					// picker is open.
					request.activity = new WeakReference<>(activity);
					request.callback = new WeakReference<>(callback);
					request.dialog = new WeakReference<>(dialog);
					// Stored before the picker starts, so it is already in place when the result
					// comes back.
					AccessRequests.pendingTreeRequest = request;
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					// setFlags replaces any flags already on the intent with these two.
					intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
							Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
					activity.startActivityForResult(intent, 10001);
				}
				catch (Exception e) {
					Log.e("3c.ui.browse", "Failed to open document tree");
				}
			}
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

	public void setOnNewListener(OnNewFavoriteListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the new button is recolored; the provider button keeps its color.
	 */
	public void setTextColor(int color) {
		newButton.setTextColor(color);
	}

	public void setTextSize(float size) {
		newButton.setTextSize(size);
	}

}
