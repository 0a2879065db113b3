/*
 * Uses one SQLite database helper to cache explorer settings in a single map, entries. Depending
 * on which methods are called, the map holds favourite folders (name to path), network folders
 * (name to NetFolder) or per-path view settings. The getters fill the map lazily from their table
 * when it is empty. The put and remove methods write the table first and then update the map, so
 * the two stay in step while the map is loaded. Mode 3 instead keeps entries as a HashMap of
 * pending writes, which close hands to an AsyncWriteTask. storeIcon and loadIcon keep PNG icons in
 * a bitmaps table.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class ExplorerDatabase extends DatabaseHelper
{
    public final int mode;
    /**
     * One map per instance. The favourite, net and view-config methods all cast it to TreeMap and
     * would mix their value types if used on the same instance. In mode 3 it is a HashMap and
     * those casts fail.
     */
    public final AbstractMap entries;

    public ExplorerDatabase(final explorer owner) {
        super(owner, new DatabaseConfig(24));
        mode = 0;
        entries = new TreeMap(Collations.NAME_ORDER);
    }

    public ExplorerDatabase(final Context context, final int type) {
        super(context, (type == 3) ? new MemoryConfig(1) : new DatabaseConfig(28));
        mode = type;
        // Mode 3 buffers pending writes in a HashMap; all other modes cache rows sorted by name
        if (type == 3) {
            entries = new HashMap();
        }
        else {
            entries = new TreeMap(Collations.NAME_ORDER);
        }
    }

    public ExplorerDatabase(final Context context, final SQLiteDatabase database) {
        super(context, database);
        mode = 2;
        entries = new TreeMap(Collations.NAME_ORDER);
    }

    @Override
    public final void close() {
        super.close();
        // Pending writes are flushed only when getLockCount reports zero, after the base close has
        // run.
        if (mode == 3 && this.getLockCount() == 0) {
            this.flushPending();
        }
    }

    /**
     * Takes a snapshot and clears the map under the map's lock, so writers adding entries
     * meanwhile go into the next batch rather than being lost or written twice. The database write
     * then happens outside the lock. An empty snapshot starts no task.
     */
    public final void flushPending() {
        HashMap map = null;
        synchronized (entries) {
            map = new HashMap((HashMap)entries);
            ((HashMap)entries).clear();
        }
        if(map.size() != 0) {
            new AsyncWriteTask(6, this, map);
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Modes 0 and 1 hold a TreeMap here; mode 3's HashMap of pending writes is left alone.
        if (mode == 0 || mode == 1) {
            ((TreeMap)entries).clear();
        }
    }

    /**
     * Stores the drawable as a PNG under key. replace overwrites any existing row for that name. A
     * drawable that is not a BitmapDrawable is first drawn into a width by height bitmap. Failures are
     * logged, not thrown.
     */
    public final void storeIcon(final String key, final Drawable drawable, final int width, final int height) {
        try {

            Bitmap bmp = null;
            // A BitmapDrawable's bitmap is used directly; any other drawable is rendered into a
            // new width by height bitmap first.
            if(drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable)drawable).getBitmap();
            } else {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas can = new Canvas(bmp);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(can);
            }
            if(bmp != null) {
                // Always rescales into a fresh width by height bitmap with filtering, so every
                // stored icon has the requested size whatever the source size.
                Bitmap bm2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas can = new Canvas(bm2);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                can.drawBitmap(bmp, (Rect)null, new Rect(0, 0, width, height), paint);
                if(bm2 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put("name", key);
                    values.put("icon", byteArray);
                    getDatabase().replace("bitmaps", (String)null, values);
                    if(bm2 != bmp) {
                        bm2.recycle();
                    }
                }
                // Only the temporary bitmap rendered above is recycled; a BitmapDrawable's bitmap
                // stays alive because the drawable still refers to it.
                if(!(drawable instanceof BitmapDrawable)) {
                    bmp.recycle();
                }
            }
        } catch (Exception ex) {
            Log.e("app.ui.utils", "Failed to set icon to DB for " + key, ex);
        }
    }

    /**
     * Returns null when no row matches the key or when reading or decoding fails. The cursor is
     * closed in every case.
     */
    public final BitmapDrawable loadIcon(final String key) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("bitmaps", new String[] { "icon" }, "name = ?", new String[] { key }, null, null, (String)null);
            if (cursor != null && cursor.moveToFirst()) {
                final byte[] blob = cursor.getBlob(cursor.getColumnIndex("icon"));
                final Resources resources = this.context.getResources();
                final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                final BitmapDrawable drawable = new BitmapDrawable(resources, decodeByteArray);
                return drawable;
            }
            return null;
        }
        catch (Exception e2) {
            Log.e("app.ui.utils", "Failed loading package drawable " + key, e2);
            return null;
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception ex4) {}
            }
        }
    }

    /**
     * Rebuilds the favourites from explorer_favs, reading the name and path by column position 0
     * and 1. If the table yields nothing, defaults are added through putFav: "Root" when root is
     * granted, otherwise "System" and "Vendor". Then each storage volume that is not an SD link
     * source is added as "SD:" plus its last path segment, for example /storage/ABCD-1234 becomes
     * SD:ABCD-1234. A volume is skipped when that name or that path is already a favourite.
     */
    public final void loadFavs() {
        AbstractMap _favs = entries;
        Cursor fav_list = null;
        try {
            fav_list = getDatabase().query("explorer_favs", null, null, null, null, null, null);
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to load favs", e);
        }
        if (fav_list != null) {
            fav_list.moveToFirst();
            final int nbfavs = fav_list.getCount();
            ((TreeMap)_favs).clear();
            for (int i = 0; i < nbfavs; ++i) {
                ((TreeMap)_favs).put(fav_list.getString(0), fav_list.getString(1));
                fav_list.moveToNext();
            }
            fav_list.close();
        }
        // Also runs when the query failed, so defaults still appear without a readable table.
        if (((TreeMap)_favs).isEmpty()) {
            if (lib3c_root.rootGranted) {
                this.putFav("Root", "/");
            }
            else {
                this.putFav("System", "/system");
                this.putFav("Vendor", "/vendor");
            }
        }
        // Reads only the path column of sd_links into linkPaths; volumes listed there are not
        // offered as SD favourites.
        final SdLinkDatabase dbSD = new SdLinkDatabase(this.context, new DatabaseConfig(28));
        final Cursor sd_list = dbSD.getDatabase().query("sd_links", (String[])null, (String)null, (String[])null, (String)null, (String)null, "path");
        final ArrayList<String[]> links = new ArrayList<String[]>();
        if (sd_list != null) {
            if (sd_list.moveToFirst()) {
                do {
                    final String[] link = new String[] { sd_list.getString(sd_list.getColumnIndex("path")), sd_list.getString(sd_list.getColumnIndex("destination")) };
                    links.add(link);
                } while (sd_list.moveToNext());
            }
            sd_list.close();
        }
        dbSD.close();
        final int nbLinks = links.size();
        final List<String> linkPaths = new ArrayList<String>();
        for (int j = 0; j < nbLinks; ++j) {
            linkPaths.add(links.get(j)[0]);
        }
        final AppDirs volumes = new AppDirs(this.context);
        final String[] paths = volumes.getVolumePaths();
        final String[] array = paths;
        final int length = array.length;
        int k = 0;
        while (k < length) {
            final String path = array[k];
            final File target = new File(path);
            if (!linkPaths.contains(target.getPath())) {
                final String name = target.getName();
                final String fav = "SD:" + name;
                if (!((TreeMap)_favs).containsKey(fav) && !((TreeMap)_favs).containsValue(target.getPath())) {
                    this.putFav(fav, target.getPath());
                }
            }
            ++k;
        }
    }

    /**
     * Names come back in Collations.NAME_ORDER, the same order getFavPaths uses, so index i of
     * both arrays describes one favourite.
     */
    public final String[] getFavNames() {
        AbstractMap _favs = entries;
        if (((TreeMap)_favs).isEmpty()) {
            this.loadFavs();
        }
        final int nbFavs = ((TreeMap)_favs).size();
        final String[] result = new String[nbFavs];
        return (String[])((TreeMap)_favs).keySet().toArray(result);
    }

    public final String[] getFavPaths() {
        AbstractMap _favs = entries;
        if (((TreeMap)_favs).isEmpty()) {
            this.loadFavs();
        }
        final int nbFavs = ((TreeMap)_favs).size();
        final String[] result = new String[nbFavs];
        return (String[])((TreeMap)_favs).values().toArray(result);
    }

    public final void addFav(final String name, final String path) {
        if (((TreeMap)entries).isEmpty()) {
            this.loadFavs();
        }
        this.putFav(name, path);
    }

    /**
     * Writes to the database first, then to the cache. A name already cached, or an insert that
     * returns -1, turns into an update by name. The cache is updated even when the database write
     * throws.
     */
    public final void putFav(final String name, final String path) {
        AbstractMap _favs = entries;
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        try {
            if (((TreeMap)_favs).containsKey(name) || getDatabase().insert("explorer_favs", (String)null, values) == -1L) {
                getDatabase().update("explorer_favs", values, "name = ?", new String[] { name });
            }
        }
        catch (Exception e) {
            Log.w("app.db", "Failed to store fav", e);
        }
        ((TreeMap)_favs).put(name, path);
    }

    /**
     * Loads the cache first, so a later getter does not reload from a table that may still contain
     * other rows. The name is removed from the cache even if the delete fails.
     */
    public final void removeFav(final String name) {
        AbstractMap _favs = entries;
        if (((TreeMap)_favs).isEmpty()) {
            this.loadFavs();
        }
        try {
            getDatabase().delete("explorer_favs", "name=?", new String[] { name });
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to delete fav", e);
        }
        ((TreeMap)_favs).remove(name);
    }

    /**
     * With db null, reads explorer_nets, where the type column holds names that
     * ValueMappings.parseFolderType converts; an unknown name becomes type 1. With a table name,
     * reads numeric type codes and maps them to the same values putNet writes, for example code 0
     * becomes 6 (stored as "SMB") and code 3 becomes 2 with secure set. An unparseable or unlisted
     * code leaves type as the NetFolder default. The cache is cleared only when the query returns
     * a cursor.
     */
    public final void loadNets(final String db) {
        final TreeMap _nets = (TreeMap)entries;
        Cursor cursor = null;
        try {
            final String table = (db == null) ? "explorer_nets" : db;
            cursor = getDatabase().query(table, (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to load net folders", e);
        }
        if (cursor != null) {
            cursor.moveToFirst();
            final int nbRecords = cursor.getCount();
            _nets.clear();
            for (int i = 0; i < nbRecords; ++i) {
                final NetFolder entry = new NetFolder();
                entry.name = cursor.getString(cursor.getColumnIndex("name"));
                final String sType = cursor.getString(cursor.getColumnIndex("type"));
                if (db != null) {
                    int type = -1;
                    try {
                        type = Integer.parseInt(sType);
                    }
                    catch (NumberFormatException ex) {}
                    switch (type) {
                        case 0: {
                            entry.type = 6;
                            break;
                        }
                        case 1: {
                            entry.type = 2;
                            break;
                        }
                        case 2: {
                            entry.type = 1;
                            break;
                        }
                        case 3: {
                            entry.type = 2;
                            entry.secure = true;
                            break;
                        }
                        case 4: {
                            entry.type = 3;
                            break;
                        }
                    }
                }
                else {
                    try {
                        entry.type = ValueMappings.parseFolderType(sType);
                    }
                    catch (IllegalArgumentException e3) {
                        entry.type = 1;
                    }
                }
                entry.domain = cursor.getString(cursor.getColumnIndex("domain"));
                entry.user = cursor.getString(cursor.getColumnIndex("user"));
                entry.password = cursor.getString(cursor.getColumnIndex("password"));
                entry.server = cursor.getString(cursor.getColumnIndex("server"));
                final int secure = cursor.getColumnIndex("secure");
                // A missing "secure" column keeps the flag the type code gave
                entry.secure = entry.secure || (secure != -1 && cursor.getInt(secure) == 1);
                final int port = cursor.getColumnIndex("port");
                // Tables without a port column give an empty port rather than null.
                entry.port = ((port != -1) ? cursor.getString(port) : "");
                entry.path = cursor.getString(cursor.getColumnIndex("path"));
                _nets.put(entry.name, entry);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Keys come back in the TreeMap's name order, matching the order of getNets.
     */
    public final String[] getNetNames() {
        final TreeMap _nets = (TreeMap)entries;
        if (_nets.size() == 0) {
            this.loadNets(null);
        }
        final int nbNets = _nets.size();
        final String[] result = new String[nbNets];
        return (String[])_nets.keySet().toArray(result);
    }

    public final NetFolder[] getNets() {
        final TreeMap _nets = (TreeMap)entries;
        if (_nets.size() == 0) {
            this.loadNets(null);
        }
        final int nbNets = _nets.size();
        final NetFolder[] result = new NetFolder[nbNets];
        return (NetFolder[])_nets.values().toArray(result);
    }

    /**
     * A type value outside the seven listed cases throws a NullPointerException before anything is
     * written. After a successful write, an empty cache is reloaded from the table, which then
     * includes the new row. A non-empty cache just takes nf. When the write throws, the cache is
     * left untouched.
     */
    public final void putNet(final String name, final NetFolder nf) {
        final TreeMap _nets = (TreeMap)entries;
        final ContentValues cols = new ContentValues();
        cols.put("name", name);
        String type = null;
        switch (nf.type) {
            default: {
                throw null;
            }
            case 7: {
                type = "NFS";
                break;
            }
            case 2: {
                type = "FTP";
                break;
            }
            case 6: {
                type = "SMB";
                break;
            }
            case 1: {
                type = "SMB2";
                break;
            }
            case 5: {
                type = "Google";
                break;
            }
            case 4: {
                type = "DropBox";
                break;
            }
            case 3: {
                type = "WEB";
                break;
            }
        }
        cols.put("type", type);
        cols.put("path", nf.path);
        cols.put("domain", nf.domain);
        cols.put("password", nf.password);
        cols.put("user", nf.user);
        cols.put("server", nf.server);
        cols.put("port", nf.port);
        cols.put("secure", nf.secure ? 1 : 0);
        try {
            // A name already stored is updated in place.
            if (getDatabase().insert("explorer_nets", (String)null, cols) == -1L) {
                getDatabase().update("explorer_nets", cols, "name = ?", new String[] { name });
            }
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to store net folder", e);
            return;
        }
        if (_nets.size() == 0) {
            this.loadNets(null);
        }
        else {
            _nets.put(name, nf);
        }
    }

    /**
     * Mirrors putNet. An empty cache is reloaded after the delete instead of being edited, and a
     * failed delete is only logged, leaving the name in the cache.
     */
    public final void removeNet(final String name) {
        final TreeMap _nets = (TreeMap)entries;
        try {
            getDatabase().delete("explorer_nets", "name=?", new String[] { name });
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to delete fav", e);
        }
        if (_nets.size() == 0) {
            this.loadNets(null);
        }
        else {
            _nets.remove(name);
        }
    }

    /**
     * Rebuilds the cache as path to ExplorerViewState, reading every row of view_config.
     */
    public final void loadViewConfigs() {
        final AbstractMap _config = entries;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("view_config", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
        }
        catch (Exception e) {
            Log.e("app.db", "Failed to load view types", e);
        }
        if (cursor != null) {
            cursor.moveToFirst();
            final int nbTypes = cursor.getCount();
            ((TreeMap)_config).clear();
            for (int i = 0; i < nbTypes; ++i) {
                final ExplorerViewState state = new ExplorerViewState();
                // Columns are read by position: 0 path, 1 type, 2 sort, 3 ordering.
                state.type = cursor.getInt(1);
                state.sort = cursor.getInt(2);
                state.ordering = cursor.getInt(3);
                ((TreeMap)_config).put(cursor.getString(0), state);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns def when the path has no stored state. If view_config is empty, each call queries it
     * again, because the cache stays empty.
     */
    public final ExplorerViewState getViewConfig(final String name, final ExplorerViewState def) {
        final TreeMap _config = (TreeMap)entries;
        if (_config.isEmpty()) {
            this.loadViewConfigs();
        }
        final ExplorerViewState config = (ExplorerViewState)_config.get(name);
        return (config == null) ? def : config;
    }
}
