package app.util;

/**
 * Listener of lib3c_browse_new_fav_item; the row hands its clicks to the FavoriteDialog behind it.
 */
public interface OnNewFavoriteListener {
}
