/*
 * Base row for file browsing: an icon plus a single-line label, with a depth argument that picks
 * one of two shapes. Depth 0 gives a horizontal list row with a 42dp square icon. A non-zero depth
 * stacks the icon above a centered label, uses depth as the icon width in dp, and makes the height
 * three quarters of that width. Subclasses reuse the icon and label fields and call setIcon and
 * setFileName to update a row that already exists.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.FileItemView;
import app.util.Prefs;
import app.util.AndroidVersion;
import app.util.IconUtils;

import ccc71.explorer.R;

import lib3c.ui.widgets.lib3c_text_view;

public class lib3c_browse_item extends LinearLayout implements FileItemView
{
    /**
     * 0 selects the list shape; any other value is the icon width in dp, which setIcon also
     * checks.
     */
    public int depth = 0;
    public AppCompatImageView icon;
    public lib3c_text_view label;
    public int defaultTextColor;

    public lib3c_browse_item(Context context) {
        super(context);
    }
	
    public lib3c_browse_item(Context context, int defaultResource, String defaultText, int depth) {
        super(context);

        this.depth = depth;

        // convert from dp size to pixels
        final float scale = getResources().getDisplayMetrics().density;

        // A non-zero depth stacks icon and label vertically; depth 0 puts them side by side.
        setOrientation(depth != 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
        // create the icon
        LinearLayout.LayoutParams llparams;
        icon = new AppCompatImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// set the default icon
        if (Prefs.useTintedIcons()) {
            IconUtils.setTintedIcon(defaultResource, 0, context, icon);
        } else {
            icon.setImageResource(defaultResource);
        }
		int padding = (int) (5 * scale);
		icon.setPadding(padding, padding, padding, padding);

		// set the size
		int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, depth != 0 ? depth : 42, getResources().getDisplayMetrics());
		if (depth != 0) {
			llparams = new LinearLayout.LayoutParams(dpAsPixels, (int)(((float) dpAsPixels) * 3.0f / 4.0f));
		}
		else {
			llparams = new LinearLayout.LayoutParams(dpAsPixels, dpAsPixels);
		}
		addView(icon, llparams);
		((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;
		
        // create the text
		label = new lib3c_text_view(context);
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        label.setText(defaultText);
		// Centered horizontally under the icon in the stacked shape, and vertically beside it in
		// the list shape.
		label.setGravity(depth != 0 ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);

		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(label, llparams);
		// Captured after the label is created so setDefaultTextColor can restore it.
		defaultTextColor = label.getTextColors().getDefaultColor();
	}

	public lib3c_browse_item(Context c, AttributeSet as) {
		super(c, as);
	}
	/**
	 * Restore the label's initial text color
	 */
	public void setDefaultTextColor() {
		label.setTextColor(defaultTextColor);
	}

	public void setFileName(String filename) {
		label.setText(filename);
	}

	public void setIcon(int resource) {
		// At depth 128 or more the padding becomes one sixth of the icon width: depth 192 at
		// density 1 is 192 pixels, giving 32. Smaller depths keep their current padding.
		if (depth >= 128) {
			int d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, depth, getResources().getDisplayMetrics()) / 6 ;
			icon.setPadding(d, d, d, d);
		}
		if (Prefs.useTintedIcons()) {
			IconUtils.setTintedIcon(resource, 0, getContext(), icon);
		} else {
			icon.setImageResource(resource);
		}
	}

	@Override
	public void setIcon(Bitmap bitmap) {
		icon.setTag(R.id.tag_hue, null);
		icon.setImageBitmap(bitmap);
		// Resets the padding to 5dp, replacing any larger padding that setIcon(int) applied.
		int dpAsPixels = (int) (5 * getResources().getDisplayMetrics().density);
		icon.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	public void setTextItalic(boolean b) {
		AndroidVersion.setItalic(label, b);
	}

	public void setTextSize(float size) {
		label.setTextSize(size);
	}
}
