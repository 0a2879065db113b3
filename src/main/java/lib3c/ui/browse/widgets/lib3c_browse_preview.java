/*
 * Preview row that adds nothing to lib3c_browse_item; its constructors pass straight through, so
 * depth picks the list or stacked shape exactly as in the base.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class lib3c_browse_preview extends lib3c_browse_item
{
	public lib3c_browse_preview(Context context) {
		super(context);
    }
	
    public lib3c_browse_preview(Context context, AttributeSet as) {
		super(context, as);
	}

    public lib3c_browse_preview(Context context, int defaultResource, String defaultText, int depth) {
		super(context, defaultResource, defaultText, depth);
	}
}
