/*
 * Builds a detailed file-list row in code and fills it through the FileItemView setters.
 * buildViews places a 42dp icon beside a weighted row. Some later setters both write text and
 * reveal hidden parts: setFileName shows the date and size line, and setOwner and setPermissions
 * show the access column. setUnit stores the format and unit that setSize passes to
 * Collations.formatSize, so it has to run before setSize for sizes to use them. setModified
 * formats a millisecond timestamp with the shared Collations formats and picks 12- or 24-hour time
 * from the device setting.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.FileItemView;
import app.util.Prefs;
import app.util.AndroidVersion;
import app.util.IconUtils;
import app.util.Collations;

import ccc71.explorer.R;

import java.text.DateFormat;
import java.util.Date;

import lib3c.ui.widgets.lib3c_text_view;

/**
 * Detailed list row: icon, name, size, date, owner and permissions.
 */
public class lib3c_browse_detailed extends LinearLayout implements FileItemView
{
	/**
	 * Holds the access column at child 0 and the name column at child 1; setFileName, setOwner and
	 * setPermissions find those children by index, so their order in buildViews must not change.
	 */
	public LinearLayout row;
	public AppCompatImageView icon; 
	public lib3c_text_view nameView, sizeView;
    public lib3c_text_view permissionsView;
    public lib3c_text_view modifiedView;
    public lib3c_text_view ownerView;

	/**
	 * The name view's initial default color, read once at the end of buildViews;
	 * setDefaultTextColor uses it to undo setTextColor.
	 */
	public int textColor;
    /**
     * Both size fields stay 0 until setUnit stores new values, and setSize reads them on every
     * call.
     */
    public int sizeUnit;
    public int sizeFormat;

    public lib3c_browse_detailed(Context context) {
		super(context);
		buildViews(context);
    }
	
    public lib3c_browse_detailed(Context context, int alternateLayout) {
    	super(context);
		buildViews(context);
    }

    public lib3c_browse_detailed(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildViews(context);
	}

	/**
	 * Icon, then row: child 0 is the permissions and owner column, child 1 holds the name above the
	 * date and size line. The column and the line stay hidden until their setters run.
	 */
	public void buildViews(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 5dp converted to pixels and truncated by the int cast; at density 2.0 this gives 10
		// pixels.
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
		icon = new AppCompatImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setPadding(padding, padding, padding, padding);
		addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 gives the row all the width the icon leaves over.
		addView(row, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		LinearLayout access = new LinearLayout(context);
		access.setOrientation(VERTICAL);
		access.setVisibility(GONE);
		access.setPadding(0, 0, padding, 0);
		permissionsView = addText(context, access, 0);
		ownerView = addText(context, access, 0);
		row.addView(access, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout names = new LinearLayout(context);
		names.setOrientation(VERTICAL);
		nameView = addText(context, names, 0);
		nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		LinearLayout details = new LinearLayout(context);
		details.setVisibility(GONE);
		modifiedView = addText(context, details, 1);
		sizeView = addText(context, details, 0);
		names.addView(details, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.addView(names, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Must come after nameView is created, because it reads that view's starting color.
		textColor = nameView.getTextColors().getDefaultColor();
	}

	/**
	 * A non-zero weight gets zero width so the view shares the leftover space, while weight 0 gets
	 * wrap-content; modifiedView uses weight 1 so the size text ends up at the right of the
	 * details line.
	 */
	private static lib3c_text_view addText(Context context, LinearLayout parent, float weight) {
		lib3c_text_view text = new lib3c_text_view(context);
		text.setSingleLine();
		parent.addView(text, new LinearLayout.LayoutParams(weight != 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
		return text;
	}

    /* (non-Javadoc)
	 * @see android.view.View#setBackgroundColor(int)
	 */
	@Override
	public void setBackgroundColor(int color)
	{
		// Only the row and the icon are colored, not this layout itself.
		row.setBackgroundColor(color);
		icon.setBackgroundColor(color);
	}

	/**
	 * Only the name and size colors are reset; permissions, owner and date keep their own colors.
	 */
	public void setDefaultTextColor() {
		nameView.setTextColor(textColor);
		sizeView.setTextColor(textColor);
	}

	public void setFileName(String name) {
		nameView.setText(name);
        // Show details
        LinearLayout details = (LinearLayout) row.getChildAt(1);
        // Despite the local name, row child 1 is the name column, and its child 1 is the date and
        // size line that buildViews left hidden.
        details.getChildAt(1).setVisibility(View.VISIBLE);
    }

	public void setIcon(int resId) {
		if (Prefs.useTintedIcons()) {
            IconUtils.setTintedIcon(resId, 0, getContext(), icon);
        } else {
            icon.setImageResource(resId);
        }
    }

	@Override
	public void setIcon(Bitmap bitmap) {
		icon.setTag(R.id.tag_hue, null);
		icon.setImageBitmap(bitmap);
	}

	public void setModified(long date) {
		// A zero timestamp leaves the date blank and skips formatting.
		if (date == 0) {
			modifiedView.setText("");
			return;
		}
		Context c = getContext();
		Date modified = new Date(date);
		String day;
		try {
			// If the formatter throws ArrayIndexOutOfBoundsException, the catch formats the
			// current date instead, so the row shows a date rather than failing.
			day = Collations.dateFormat.format(modified);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Fall back to the current date
			day = Collations.dateFormat.format(new Date());
		}
		DateFormat timeFormat24 = Collations.timeFormat24;
		DateFormat timeFormat12 = Collations.timeFormat12;
		String time;
		try {
			// Without a Context the 24-hour formatter is used.
			if (c != null && !android.text.format.DateFormat.is24HourFormat(c)) {
				time = timeFormat12.format(modified);
			} else {
				time = timeFormat24.format(modified);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Fall back to the current time
			Date now = new Date();
			time = c != null && !android.text.format.DateFormat.is24HourFormat(c) ? timeFormat12.format(now)
					: timeFormat24.format(now);
		}
		// Day and time are joined by one space.
		modifiedView.setText(day + " " + time);
	}

    public void setOwner(String owner) {
        // Show details
        View details = row.getChildAt(0);
        details.setVisibility(View.VISIBLE);
        ownerView.setText(owner);
    }

    public void setPermissions(String permissions) {
        // Show details
        View details = row.getChildAt(0);
        details.setVisibility(View.VISIBLE);
        permissionsView.setText(permissions);
	}

    public void setSize(long size) {
    	// -3 and -2 both blank the size and -1 shows an ellipsis; any other value, including other
    	// negatives, goes to formatSize with the stored format and unit.
    	if (size == -3) {
    		sizeView.setText("");
    	}
    	else if (size == -2) {
    		sizeView.setText("");
    	}
    	else if (size == -1) {
    		sizeView.setText("...");
    	}
    	else {
    		sizeView.setText(Collations.formatSize(sizeFormat, size, sizeUnit));
    	}
	}

	public void setTextColor(int color) {
		nameView.setTextColor(color);
		sizeView.setTextColor(color);
	}

	public void setTextItalic(boolean b) {
		AndroidVersion.setItalic(nameView, b);
		AndroidVersion.setItalic(sizeView, b);
	}

	public void setTextSize(float size) {
		nameView.setTextSize(size);
        // Permissions, date and owner drop to 70% of the given size, so 15 becomes 10.5, while the
        // size text keeps the full size.
        float smaller = 0.7f * size;
        permissionsView.setTextSize(smaller);
        modifiedView.setTextSize(smaller);
        ownerView.setTextSize(smaller);
        sizeView.setTextSize(size);
	}

    /**
     * Only stores the values; the shown size changes on the next setSize call.
     */
    public void setUnit(int format, int unit) {
        sizeFormat = format;
        sizeUnit = unit;
    }

}
