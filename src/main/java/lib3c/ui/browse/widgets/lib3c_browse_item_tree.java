/*
 * Tree row that puts indentation and expander glyphs in front of the base icon and label.
 * setFolderInfo tags the row with its node, sets the name, strips earlier glyph views and then
 * calls addTreeIcons, which inserts depth + 1 image views at the start.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.FolderTreeNode;

import ccc71.explorer.R;

public class lib3c_browse_item_tree extends lib3c_browse_item
{

	public lib3c_browse_item_tree(Context context) {
		super(context);
    }

    public lib3c_browse_item_tree(Context context, AttributeSet as) {
		super(context, as);
	}

	public lib3c_browse_item_tree(Context context, int defaultResource, String defaultText, int depth) {
		super(context, defaultResource, defaultText, depth);
	}

    public final void addTreeIcons(FolderTreeNode folder){
		int depth = folder.depth;
    	// Runs depth + 1 times: for depth 2, i is -1, 0 and 1, so two blank spacers come first and
    	// the last slot gets the expander glyph; inserting at i + 1 keeps them left of the base
    	// icon.
    	for(int i = -1; i < depth; i++ ){
    		final AppCompatImageView treeIcon = new AppCompatImageView(getContext());
    		if(i != depth -1){
    			treeIcon.setImageResource(R.drawable.tree_blank);
    		}
    		else{
    			// Only an expanded folder that has children gets the drop glyph; every other case
    			// gets the plain tree glyph.
    			if(folder.expanded && folder.children.size() != 0){
    				treeIcon.setImageResource(R.drawable.drop);
    			}
    			else{
    				treeIcon.setImageResource(R.drawable.tree);
    			}
    		}
			treeIcon.setScaleType(ImageView.ScaleType.CENTER);
			addView(treeIcon, i + 1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    	}

    }

    public void setFolderInfo(FolderTreeNode folder){
   		setTag(folder);
		setFileName(folder.file.getName());
   		// Strips leading image views while more than two children remain, so the base icon and
   		// label survive and a reused row does not pile up glyphs.
   		while(getChildCount() > 2 && getChildAt(0) instanceof AppCompatImageView){
			removeViewAt(0);
   		}
    	addTreeIcons(folder);
    }

}
