/*
 * Shows the explorer activity's visible folders followed by its visible files as one list of
 * lib3c_browse_item rows. The activity is held through a weak reference; once it is gone, the
 * adapter reports no items and hands back placeholder views. Rows without a thumbnail get their
 * default icon and are queued on a shared PreviewLoader. stopLoading and close cancel that loader,
 * close does so only once, and finalize also calls close.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.lang.ref.WeakReference;

import lib3c.app.explorer.explorer;
import lib3c.ui.browse.widgets.lib3c_browse_item;

public final class ExplorerListAdapter extends BaseAdapter implements Closeable, CloseableAdapter {
   /**
    * Weak, so the adapter does not keep the activity alive.
    */
   public final WeakReference explorerRef;
   public final boolean lightTheme;
   public boolean closed = false;
   public PreviewLoader iconLoader;

   public ExplorerListAdapter(explorer activity) {
      this.explorerRef = new WeakReference(activity);
      // The theme is read once, so row backgrounds follow the theme in effect when the adapter was
      // made.
      this.lightTheme = Prefs.isLightTheme();
   }

   @Override
   public void stopLoading() {
      if (this.iconLoader != null) {
         this.iconLoader.cancel(true);
         this.iconLoader = null;
      }
   }

   @Override
   public void close() {
      if (!this.closed) {
         this.closed = true;
         if (this.iconLoader != null) {
            this.iconLoader.cancel(true);
            this.iconLoader = null;
         }
      }
   }

   @Override
   public void finalize() throws Throwable {
      super.finalize();
      this.close();
   }

   @Override
   public int getCount() {
      explorer activity = (explorer)this.explorerRef.get();
      if (activity == null) {
         return 0;
      } else {
         // Example: 3 folders and 5 files give a count of 8.
         int size = activity.visibleFolders.size();
         return size + activity.visibleFiles.size();
      }
   }

   @Override
   public Object getItem(int position) {
      explorer activity = (explorer)this.explorerRef.get();
      if (activity == null) {
         return null;
      } else {
         int size = activity.visibleFolders.size();
         // Positions below the folder count index folders; the rest index files. With 3 folders,
         // position 4 gives visibleFiles index 1.
         if (position < size) {
            return activity.visibleFolders.get(position);
         } else {
            position -= activity.visibleFolders.size();
            size = activity.visibleFiles.size();
            // A position past both lists yields null instead of throwing.
            return position < size ? activity.visibleFiles.get(position) : null;
         }
      }
   }

   @Override
   public long getItemId(int position) {
      // The id is just the position, so ids change whenever the lists change.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      explorer activity = (explorer)this.explorerRef.get();
      if (activity == null) {
         // With no activity, a recycled view is reused, or a blank View is created when a parent
         // supplies a context; with neither, null is returned.
         return convertView == null && parent != null ? new View(parent.getContext()) : convertView;
      } else {
         // These defaults remain when the position lies past both lists.
         int icon = R.drawable.shortcut_folder;
         FileItem fileItem = null;
         String name = "...";
         int size = activity.visibleFolders.size();
         if (position < size) {
            fileItem = (FileItem)activity.visibleFolders.get(position);
            // When hasParentEntry is set, the first folder row stands for the parent, showing the
            // up icon and "..", as does any null folder entry.
            boolean uponly = position == 0 && activity.hasParentEntry;
            if (fileItem == null || uponly) {
               icon = R.drawable.up_folder;
            }

            boolean up = position == 0 && activity.hasParentEntry;
            if (fileItem == null || up) {
               name = "..";
            } else {
               name = fileItem.getName();
            }
         } else {
            position -= activity.visibleFolders.size();
            size = activity.visibleFiles.size();
            if (position < size) {
               fileItem = (FileItem)activity.visibleFiles.get(position);
               if (fileItem != null) {
                  icon = fileItem.getIconResource(false);
               }

               if (fileItem != null) {
                  name = fileItem.getName();
               }
            }
         }

         lib3c_browse_item imageText;
         // New rows get icon, name and text size here; a recycled row only gets its name here and
         // its icon below.
         if (convertView == null) {
            imageText = new lib3c_browse_item(activity, icon, name, 0);
            imageText.setTextSize(activity.textSize);
         } else {
            imageText = (lib3c_browse_item)convertView;
            imageText.setFileName(name);
         }

         // Reset on every call because recycled rows may carry the previous item's style.
         imageText.setTextItalic(fileItem != null && fileItem.isRenamed());
         imageText.setTag(fileItem);
         lib3c.files.data.FileEntry fileEntry = lib3c.files.data.FileEntry.fromFile(fileItem);
         if (fileEntry != null && fileEntry.thumbnail != null) {
            imageText.setIcon(fileEntry.thumbnail);
         } else {
            imageText.setIcon(icon);
            // A fresh loader is created when none exists or the current one's state is 3;
            // otherwise the row is added to the existing one.
            if (this.iconLoader == null || this.iconLoader.state == 3) {
               this.iconLoader = new PreviewLoader();
            }

            this.iconLoader.enqueue(fileItem, imageText);
         }

         // The background is always set, because recycled rows would otherwise keep the selection
         // shadow of another item.
         if (activity.selectedItems.contains(fileItem)) {
            imageText.setBackground(AndroidVersion.getSelectedShadow());
         } else {
            imageText.setBackgroundResource(this.lightTheme ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
         }

         return imageText;
      }
   }
}
