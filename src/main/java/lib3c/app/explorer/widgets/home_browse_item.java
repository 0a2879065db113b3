package lib3c.app.explorer.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Collations;
import app.util.DisplaySettings;

import ccc71.explorer.R;

import lib3c.ui.widgets.lib3c_usage_bar;

/**
 * The home tab browse items
 */
public class home_browse_item extends LinearLayout {
    public final float textScale;
    /**
     * Home browse item
     *
     * @param context the caller
     * @param type    type of layout: 1 for detailed, 2 for preview, any other value for column
     */
    public home_browse_item(Context context, int type) {
        super(context);
        
        // Select layout for the type
        int layout = R.layout.home_item_column;
        if (type == 1) layout = R.layout.home_item_detailed;
        else if (type == 2) layout = R.layout.home_item_preview;

        // Add the children to our layout
        LayoutInflater.from(context).inflate(layout, this, true);
        
        // Default text size for item
        textScale = DisplaySettings.getTextScale(context);
    }

    /**
     * Update the icon
     *
     * @param resId the new icon id
     */
    public void setIcon(int resId) {
        ImageView iv = findViewById(R.id.icon);
        iv.setImageResource(resId);
    }

    /**
     * Update the name
     *
     * @param name the name for this entry
     */
    public void setName(String name) {
        TextView tv = findViewById(R.id.info_name);
        tv.setText(name);
        tv.setTextSize(textScale);
    }

    /**
     * Update the path text
     *
     * @param path the path for this entry
     */
    public void setPath(String path) {
        TextView tv = findViewById(R.id.info_path);
        tv.setText(path);
        tv.setTextSize(textScale * 0.7f);
    }

    /**
     * Update the free bar
     *
     * @param used the used bytes
     * @param free the free bytes
     */
    @SuppressWarnings("SameParameterValue")
    public void setUsedFree(long used, long free) {
        // Update size bar
        lib3c_usage_bar bar = findViewById(R.id.usage);
        bar.setUsedFree(used, free);

        TextView tv = findViewById(R.id.info_size);
        tv.setText(Collations.formatSize(free + used));
        tv.setTextSize(textScale);
    }
}
