/*
 * Resolves font names to Android Typeface objects from three sources: a table of generic system
 * faces, fonts bundled in the app assets, and fonts the user has imported into app storage. Two
 * FontInventory objects describe the bundled and user libraries. reloadInventories reads both and
 * rebuilds the name maps and the family and face index maps that every lookup reads, while
 * clearAll empties them. installImportedFonts scans the import store for loose .ttf/.otf files and
 * .zip archives, copies each font into the user library under a qualified name, groups faces into
 * families and saves the updated user inventory. Resume reloads and imports pending files, pause
 * clears everything, and the public methods synchronize on the manager so rebuilding and lookups
 * do not interleave.
 */
package app.font.manager;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import app.core.AppController;
import app.core.AppUtils;
import app.core.Lifecycle;

import b.a.a.c.cache.CacheResult;
import b.a.a.c.cache.storage.FileStorage;

import app.net.message.FontEntry;
import app.net.message.FontEntryPart;
import app.net.message.FontFileRecord;
import app.net.message.FontInventory;

import app.util.LruCache;
import app.util.IoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontManager implements Lifecycle {


    /**
     * Asset directory that holds the internal inventory file and, in subdirectories named by
     * archive, the bundled font files that loadAssetTypeface opens.
     */
    private static final String FONTS_DIR = "fonts";

    /**
     * Source kinds returned by getFontSource.
     */
    public static final int KIND_ASSET = 0;
    public static final int KIND_APP = 1;
    public static final int KIND_USER = 2;

    private static final String FONT_AWESOME_FAMILY = "FontAwesome";

    /**
     * The internal inventory is read from assets under FONTS_DIR; the user inventory is read and
     * written through the "font-lib-cfg" store.
     */
    private static final String INTERNAL_INVENTORY_FILE = "font_inv_int.tbin";
    private static final String ARCHIVES_DIR = "fonts/archives";
    private static final String USER_INVENTORY_FILE = "font_inv_user.tbin";

    /**
     * Supplies the activity, used for assets and the storage check, and the named FileStorage
     * tools.
     */
    private final AppController services;

    /**
     * Both stay null until reloadInventories runs, and become null again after clearAll, so every
     * reader either checks for null or needs a prior load.
     */
    private FontInventory internalInventory;
    private FontInventory userInventory;

    /**
     * Maps a font name to its entry for bundled fonts, filled from internalInventory by
     * indexInternalFonts.
     */
    final private Map<String,FontEntryPart> internalFonts = new HashMap<String,FontEntryPart>(100);

    final private Map<String,FontEntryPart> userFonts = new HashMap<String,FontEntryPart>();

    /**
     * Maps a family name to its position in the internal inventory's family list;
     * internalFaceIndices maps each face name to that same position. The positions hold only while
     * the list is unchanged.
     */
    final private Map<String,Integer> internalFamilyIndices = new HashMap<String,Integer>(100);

    final private Map<String,Integer> internalFaceIndices = new HashMap<String,Integer>(100);

    /**
     * Same index maps for the user inventory, taken after installImportedFonts has sorted the
     * family list.
     */
    final private Map<String,Integer> userFamilyIndices = new HashMap<String,Integer>();

    final private Map<String, Integer> userFaceIndices = new HashMap<String,Integer>();

    /**
     * The three generic system faces, fixed at construction and never cleared, so they still
     * resolve after clearAll.
     */
    final private Map<String, Typeface> systemTypefaces;

    private final IconGlyphs fontRegistry;

    /**
     * Holds up to 16 typefaces loaded from either library, keyed by the requested name; system
     * faces and failed loads are never stored here.
     */
    final private LruCache<String,Typeface> typefaceCache = new LruCache<String,Typeface>(16);


    /**
     * Builds the system face table and the icon glyph registry; the inventories stay unloaded
     * until onResume calls reloadInventories.
     */
    public FontManager(AppController services) {
        this.services = services;

        Map<String,Typeface> typefaces = new HashMap<String, android.graphics.Typeface>(4);
        typefaces.put("serif", Typeface.SERIF);
        typefaces.put("sans-serif", Typeface.SANS_SERIF);
        typefaces.put("monospace", Typeface.MONOSPACE);
        this.systemTypefaces = typefaces;

        this.fontRegistry = new IconGlyphs(services.getActivity(), this);
    }


    public IconGlyphs getFontRegistry() {
        return fontRegistry;
    }


    // ----------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------


    @Override
    public void onCreate2(Bundle instanceState) {
    }


    /**
     * Reloading first lets the pending-import check compare the import store against the current
     * saved user inventory.
     */
    @Override
    public void onResume() {
        reloadInventories();
        if (hasPendingImports())
            installImportedFonts();
    }


    /**
     * Drops inventories, indices and cached typefaces, so until the next resume library lookups
     * return null, -1 or empty lists.
     */
    @Override
    public void onPause() {
        clearAll();
    }


    @Override
    public void onDestroy() {
    }



    // ----------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------


    /**
     * Returns the standard Font Awesome. This is a shortcut for calling {@link
     * #getTypeface(String, int)} with the name <code>"FontAwesome Regular"</code>.
     *
     * @param attributes  attributes for selecting the font, or zero
     *
     * @return the font, or null if not found
     */
    public synchronized Typeface getFontAwesome (int attributes) {
        return getTypeface("FontAwesome Regular", attributes);
    }


    /**
     * Returns a typeface by name. This is a shortcut for calling {@link
     * #getTypeface(String, int)} with a style of zero.
     * 
     * @param fontName   the name of the font, in the form <code>family-style</code>
     *                   (e.g., <i>Dreadnought-Medium</i>); special system fonts
     *                   are recognized: <i>serif</i>, <i>sans-serif</i>, and
     *                   <i>monospace</i>; may be <code>null</code>
     * 
     * @return the font, or null if it could not be found or fontName is null
     */
    public synchronized Typeface getDefaultTypeface (String fontName) {
        return getTypeface(fontName, 0);
    }


    /**
     * Returns a typeface by name. The system typefaces are checked first, then the
     * cache, then the internal font library and finally the user font library. Fonts
     * loaded from a library are cached.
     * 
     * @param fontName   the name of the font, in the form <code>family-style</code>
     *                   (e.g., <i>Dreadnought-Medium</i>); special system fonts
     *                   are recognized: <i>serif</i>, <i>sans-serif</i>, and
     *                   <i>monospace</i>; may be <code>null</code>
     * @param style      not used
     * 
     * @return the font, or null if it could not be found or fontName is null
     */
    public synchronized Typeface getTypeface (String fontName, int style) {
        // Null, empty and whitespace-only names return null before any map is consulted.
        if (isBlank(fontName))
            return null;

        Typeface face = systemTypefaces.get(fontName);
        if (face != null)
            return face;

        // The cache is checked after the system table and before both libraries, so a cached name
        // skips the library maps entirely.
        face = typefaceCache.get(fontName);
        if (face != null)
            return face;

        // Internal fonts take precedence over user fonts of the same name because this branch
        // returns first, even when the load fails and face is null.
        FontEntryPart font = internalFonts.get(fontName);
        if (font != null) {
            // A failed load is not cached, so the next call for this name tries the asset again.
            face = loadAssetTypeface(font);
            if (face != null)
                typefaceCache.put(fontName, face);
            else
                Log.e("FontMgr", "  internal font not found in store: " + fontName);

            return face;
        }

        // User fonts are read from the files that addUserFont wrote during import.
        font = userFonts.get(fontName);
        if (font != null) {
            face = loadUserTypeface(font);
            if (face != null)
                typefaceCache.put(fontName, face);
            else
                Log.e("FontMgr", "  external font not found in store: " + fontName);

            return face;
        }

        Log.e("FontMgr", "  font not found: " + fontName);

        return null;
    }


    /**
     * Lists the internal font families.
     * 
     * @param all   hidden families are included only if this argument is <code>true</code>
     * 
     * @return the list of families (never <code>null</code>)
     */
    public synchronized FontFamily listFamilies(boolean all) {
        List<FontEntry> fams = (internalInventory == null) ? Collections.<FontEntry>emptyList() : internalInventory.getFamilies();
        // Builds a new list so callers cannot change the inventory through the result; with no
        // inventory loaded the result is empty.
        List<FontEntry> ls = new ArrayList<FontEntry>(fams.size());
        for (FontEntry fam : fams) {
            // bit 0 of the flags marks a hidden family
            if (all || (fam.flags & 1) == 0)
                ls.add(fam);
        }
        return new FontFamily.GenericFontList(this, ls);
    }


    /**
     * Needs a loaded user inventory; idx is a list position as stored in userFamilyIndices, from 0
     * to getUserFamilyCount() - 1.
     */
    public synchronized FontEntry getUserFamily(int idx) {
        return userInventory.getFamilies().get(idx);
    }


    public synchronized FontEntry getUserFamilyByName(String familyName) {
        // The lookup goes through the index map, so it reflects the family list as it stood when
        // it was last indexed.
        Integer i = userFamilyIndices.get(familyName);
        return (i == null) ? null : userInventory.getFamilies().get(i);
    }


    /**
     * Needs a loaded internal inventory; idx must lie within getInternalFamilyCount().
     */
    public synchronized FontEntry getInternalFamily(int idx) {
        return internalInventory.getFamilies().get(idx);
    }


    public synchronized FontEntry getInternalFamilyByName(String fontName) {
        Integer i = internalFamilyIndices.get(fontName);
        return (i == null) ? null : internalInventory.getFamilies().get(i);
    }


    public synchronized FontEntryPart getInternalFont(String fontName) {
        return internalFonts.get(fontName);
    }


    public synchronized FontEntryPart getUserFont(String fontName) {
        return userFonts.get(fontName);
    }


    /**
     * Returns -1 when the name is not known; the face and internal variants below follow the same
     * rule.
     */
    public synchronized int getUserFamilyIndex (String fontName) {
        Integer index = userFamilyIndices.get(fontName);
        return (index == null) ? -1 : index.intValue();
    }


    public synchronized int getUserFaceIndex (String fontName) {
        Integer index = userFaceIndices.get(fontName);
        return (index == null) ? -1 : index.intValue();
    }


    public synchronized int getInternalFamilyIndex (String fontName) {
        Integer index = internalFamilyIndices.get(fontName);
        return (index == null) ? -1 : index.intValue();
    }


    public synchronized int getInternalFaceIndex (String fontName) {
        Integer index = internalFaceIndices.get(fontName);
        return (index == null) ? -1 : index.intValue();
    }


    /**
     * System names and bundled faces report KIND_APP, and faces in the user index report
     * KIND_USER. Any other name, including null or an unknown one, falls back to KIND_ASSET.
     */
    public synchronized int getFontSource (String fontName) {
        if (systemTypefaces.containsKey(fontName) || getInternalFaceIndex(fontName) >= 0)
            return KIND_APP;
        else if (getUserFaceIndex(fontName) >= 0)
            return KIND_USER;
        else
            return KIND_ASSET;
    }


    /**
     * Removes all data from the manager.
     */
    public synchronized void clearAll () {
        internalInventory = null;
        userInventory = null;

        internalFonts.clear();
        userFonts.clear();

        internalFamilyIndices.clear();
        internalFaceIndices.clear();
        userFamilyIndices.clear();
        userFaceIndices.clear();

        // The cache is emptied too, so a later getTypeface resolves names again against the
        // rebuilt maps and does not return a face for a name that may have left both libraries.
        typefaceCache.clear();
    }


    synchronized FontInventory getUserInventory () {
        return userInventory;
    }


    public synchronized int getUserFamilyCount() {
        return (userInventory == null) ? 0 : userInventory.getFamilies().size();
    }


    /**
     * @return a copy of the user family list (never <code>null</code>)
     */
    public synchronized FontFamily listUserFamilies () {
        List<FontEntry> ls = (userInventory == null) ? Collections.<FontEntry> emptyList() : userInventory.getFamilies();
        // The copy lets callers reorder or edit the list without touching the inventory.
        ls = new ArrayList<FontEntry>(ls);

        return new FontFamily.FontList(this, ls);
    }


    synchronized FontInventory getInternalInventory() {
        return internalInventory;
    }


    public synchronized int getInternalFamilyCount() {
        return (internalInventory == null) ? 0 : internalInventory.getFamilies().size();
    }


    public synchronized boolean hasUserFonts() {
        return (userInventory != null) && userInventory.hasFonts();
    }


    public void reloadInventories () {
        synchronized (this) {
            // Clearing first means nothing from a previous load survives in the maps or the cache.
            clearAll();

            AssetManager assets = getAssetManager();
            // If this yields null, indexInternalFonts logs the fact and both internal index steps
            // leave their maps empty.
            internalInventory = AppUtils.loadAssetObject(assets, FONTS_DIR + "/" + INTERNAL_INVENTORY_FILE, FontInventory.class);

            // Both index steps read internalInventory, so they must run after it is assigned.
            indexInternalFonts();   // depends on internalInventory existing
            indexInternalInventory();

            // User section (optional)

            FileStorage inv = services.getToolByName("font-lib-cfg");
            // The user library is optional: without the config store or storage access the user
            // inventory stays null and user lookups find nothing.
            if (inv != null && services.getActivity().hasStorage()) {
                // The loaded value is cast from the result wrapper; if it is null, the two user
                // index steps do nothing.
                userInventory = (FontInventory) inv.loadObjectSafely(USER_INVENTORY_FILE, FontInventory.class).value;
                indexUserFonts();
                indexUserInventory();
            }
        }
    }


    // Import fonts from a font-import filestore
    public synchronized void installImportedFonts() {
        // Storage access is required, and without it the method returns before touching any store.
        if (!services.getActivity().hasStorage())
            return;

        Log.i("FontMgr", "install fonts");

        byte[] buf;

        final FileStorage inv = services.getToolByName("font-lib-cfg");
        final FileStorage archives = services.getToolByName("font-lib-user");
        final FileStorage imports = services.getToolByName("font-import");
        // Both the user library and the import store are needed; if either is missing nothing is
        // imported and the inventory is not saved.
        if (archives == null || imports == null)
            return;

        Map<String,FontFileRecord> fileRecords = new HashMap<String,FontFileRecord>();

        Map<String,FontEntryPart> allFonts = new HashMap<String,FontEntryPart>();
        Map<String,FontEntry> allFamilies = new HashMap<String,FontEntry>();

        // Starts empty, grows to the largest font seen and is reused for every later file and zip
        // entry, so only its first size bytes hold the current font.
        buf = new byte[0];

        // When a user inventory exists, its lists are changed in place; otherwise a fresh
        // inventory is started.
        FontInventory inventory = userInventory;

        if (inventory == null)
            inventory = new FontInventory((byte) 2);

        // Temporarily fill the map directly from the inventory.

        for (FontFileRecord rec : inventory.getFileRecords())
            fileRecords.put(rec.name, rec);

        // Keys come from qualifiedName, so a loose file is found by its bare file name and an
        // archived one by "<zip name>.<entry name>".
        for (FontEntryPart font : inventory.getFonts()) {
            String qName = qualifiedName(font);
            allFonts.put(qName, font);
        }

        for (FontEntry family : inventory.getFamilies())
            allFamilies.put(family.name, family);

        // Each file has its own try, so a failure logs the path and moves on to the next file.
        for (File file : imports.listFiles()) {
            try {
                FileInputStream fis = null;

                try {
                    String fileName = file.getName();
                    String fileNameLC = fileName.toLowerCase();

                    if (fileNameLC.endsWith(".ttf") || fileNameLC.endsWith(".otf")) {
                        int size = (int) file.length();

                        // A loose font already recorded with the same byte size is treated as
                        // unchanged and skipped; a different size causes it to be imported again.
                        FontEntryPart font = allFonts.get(fileName);
                        if (font != null && font.size == size)
                            continue;

                        if (buf.length < size)
                            buf = new byte[size];

                        IoUtil.readFileInto(file, buf);

                        // Files with no readable font name are skipped and never reach the
                        // inventory.
                        String fontName = TtfParser.readNameFromBytes(buf);
                        if (fontName == null) {
                            Log.e("FontMgr", "No font name found in " + fileName + " -- skipping");
                            continue;
                        }

                        int attrs = TtfParser.readMacStyle(buf);

                        // Removing the old entry before adding the new one keeps a single
                        // inventory entry per file name.
                        if (font != null)
                            removeEntryByName(inventory.getFonts(), fileName);

                        font = new FontEntryPart(fontName, fileName, null, (byte) attrs);
                        font.size = size;

                        allFonts.put(fileName, font);
                        inventory.getFonts().add(font);

                        // The bytes are copied into the user library only when it is writable; the
                        // inventory entry is added either way.
                        if (archives.isWritable())
                            addUserFont(font, buf, 0, size);

                        // For example, "Roboto Bold Italic" with both style bits set becomes
                        // "Roboto Italic" and then "Roboto", so all four faces of one family share
                        // a single FontEntry.
                        String familyName = stripStyleWords(fontName, attrs);
                        FontEntry staleFamily = allFamilies.get(familyName);

                        FontEntry adj = staleFamily;
                        // A new family starts with this face in its regular slot, so that slot is
                        // never empty; a family that so far has only a bold face holds it in both
                        // slots until a true regular arrives.
                        if (adj == null) {
                            adj = new FontEntry(familyName);
                            adj.regular = font;
                            allFamilies.put(familyName, adj);
                            inventory.getFamilies().add(adj);
                        }

                        // Each face fills the one slot chosen by its two style bits, and a later
                        // face with the same bits replaces the earlier one.
                        switch (attrs & (BOLD_BIT | ITALIC_BIT)) {
                        case 0:                 adj.regular = font;   break;
                        case BOLD_BIT:     adj.bold = font;   break;
                        case ITALIC_BIT:   adj.italic = font;   break;
                        case BOLD_BIT | ITALIC_BIT:   adj.boldItalic = font;   break;
                        }

                        // Loose fonts are finished here. Only .zip files go on to the archive
                        // branch, and files with any other extension are ignored.
                        continue;
                    }

                    if (!fileNameLC.endsWith(".zip"))
                        continue;

                    fis = new FileInputStream(file);

                    // The zip stream wraps fis, which the finally block closes.
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

                    FontFileRecord record = null;

                    for (;;) {
                        ZipEntry zipEntry = zis.getNextEntry();

                        if (zipEntry == null) {
                            zis.closeEntry();
                            break;
                        }

                        // Only the base name is kept, so two entries with the same base name in
                        // different folders of one archive share a key, and the later one replaces
                        // the earlier.
                        String inArchiveFileName = entryFileName(zipEntry);
                        String inArchiveFileNameLC = inArchiveFileName.toLowerCase();

                        if (!inArchiveFileNameLC.endsWith(".ttf") && !inArchiveFileNameLC.endsWith(".otf")) {
                            zis.closeEntry();
                            continue;
                        }

                        // ZipEntry.getSize returns -1 when the archive does not record the
                        // uncompressed size, so such entries are logged and skipped along with
                        // empty ones.
                        int size = (int) zipEntry.getSize();
                        if (size <= 0) {
                            Log.e("FontMgr", "Invalid entry size for entry " + inArchiveFileName);
                            zis.closeEntry();
                            continue;
                        }

                        if (buf.length < size)
                            buf = new byte[size];

                        // Reads exactly size bytes of the current entry into the shared buffer.
                        IoUtil.readFully(zis, buf, 0, size);

                        // In-archive fonts are keyed as "<zip name>.<entry name>", which matches
                        // qualifiedName() for a FontEntryPart whose archiveName is the zip file name.
                        String qInArchiveFileName = qualifyName(fileName, inArchiveFileName);

                        String fontName = TtfParser.readNameFromBytes(buf);

                        if (fontName == null) {
                            Log.e("FontMgr", "No font name found in " + qInArchiveFileName + " -- skipping");
                            continue;
                        }

                        int attrs = TtfParser.readMacStyle(buf);

                        // Unlike loose files, archived fonts are not compared by size; every
                        // readable font in a scanned archive replaces its previous entry.
                        FontEntryPart staleFont = allFonts.get(qInArchiveFileName);

                        if (staleFont != null)
                            removeEntryByName(inventory.getFonts(), qInArchiveFileName);

                        FontEntryPart font = new FontEntryPart(fontName, inArchiveFileName, fileName, (byte) attrs);
                        font.size = size;

                        allFonts.put(qInArchiveFileName, font);
                        inventory.getFonts().add(font);

                        // The record is created at the archive's first readable font and stores
                        // the zip's byte length, which hasPendingImports compares against the file
                        // in the import store.
                        if (record == null) {
                            record = new FontFileRecord(fileName, (int) file.length());
                            inventory.getFileRecords().add(record);
                        }

                        if (archives.isWritable())
                            addUserFont(font, buf, 0, size);

                        String familyName = stripStyleWords(fontName, attrs);
                        FontEntry staleFamily = allFamilies.get(familyName);

                        FontEntry adj = staleFamily;
                        if (adj == null) {
                            adj = new FontEntry(familyName);
                            adj.regular = font;
                            allFamilies.put(familyName, adj);
                            inventory.getFamilies().add(adj);
                        }

                        switch (attrs & (BOLD_BIT | ITALIC_BIT)) {
                        case 0:                 adj.regular = font;   break;
                        case BOLD_BIT:     adj.bold = font;   break;
                        case ITALIC_BIT:   adj.italic = font;   break;
                        case BOLD_BIT | ITALIC_BIT:   adj.boldItalic = font;   break;
                        }
                    }

                } finally {
                    IoUtil.closeQuietly(fis);
                }
            } catch (Exception ex) {
                Log.e("FontMgr", "Error importing font file " + file.getAbsolutePath(), ex);
            }
        }

        // Sort inventory lists

        Collections.sort(inventory.getFamilies(), new Comparator<FontEntry>() {
            @Override
            public int compare(FontEntry lhs, FontEntry rhs) {
                // Families are sorted by name, ignoring case, before indexing because the index
                // maps store list positions; fonts and file records keep their insertion order.
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        // The inventory is saved first, then published and indexed so that user lookups see the
        // imported faces.
        inv.saveObjectSafely(inventory, USER_INVENTORY_FILE);
        userInventory = inventory;

        indexUserFonts();
        indexUserInventory();
    }


    /**
     * Tells whether installImportedFonts would find work, comparing only names and file lengths
     * and reading no font data.
     */
    public synchronized boolean hasPendingImports() {
        if (!services.getActivity().hasStorage())
            return false;

        FontInventory inventory = userInventory;
        FileStorage imports = services.getToolByName("font-import");

        // active font files (it is OK to not have an inventory, etc)

        Map<String,FontFileRecord> fileRecords = new HashMap<String,FontFileRecord>();
        Map<String,FontEntryPart> allFonts = new HashMap<String,FontEntryPart>();

        // A missing inventory leaves both maps empty, so every font or archive in the import store
        // counts as pending.
        if (inventory != null) {
            for (FontFileRecord rec : inventory.getFileRecords())
                fileRecords.put(rec.name, rec);

            for (FontEntryPart font : inventory.getFonts()) {
                String qName = qualifiedName(font);
                allFonts.put(qName, font);
            }
        }

        // compare to imports archives

        if (imports != null) {
            // An archive is pending unless a record with its name exists and its file length
            // matches the recorded size; a loose font is checked the same way against its entry's
            // size. For example, a recorded 2048-byte zip that is now 4096 bytes long returns
            // true, and other extensions are ignored.
            for (String tarName : imports.listNames()) {
                String tarNameLC = tarName.toLowerCase();
                if (tarNameLC.endsWith(".zip")) {
                    FontFileRecord frec = fileRecords.get(tarName);
                    if (frec != null) {
                        File tarFile = imports.resolveFile(tarName);
                        if (tarFile != null && tarFile.length() == frec.size)
                            continue;
                    }
                    // The first mismatch returns true at once, without checking the remaining
                    // names.
                    return true;

                } else if (tarNameLC.endsWith(".ttf") || tarNameLC.endsWith(".otf")) {
                    FontEntryPart font = allFonts.get(tarName);
                    if (font != null) {
                        File tarFile = imports.resolveFile(tarName);
                        if (tarFile != null && tarFile.length() == font.size)
                            continue;
                    }
                    return true;
                }
            }
        }

        return false;
    }


    // ----------------------------------------------------------------------
    // Small helpers
    // ----------------------------------------------------------------------


    private static final String qualifyName(String owner, String name) {
        // For example, owner "pack.zip" and name "Foo.ttf" give "pack.zip.Foo.ttf", the same key
        // that qualifiedName builds for the stored entry.
        return (owner == null) ? name : (owner + "." + name);
    }


    /**
     * Strips any folder path: "fonts/sub/Foo.ttf" becomes "Foo.ttf", and a name ending in '/'
     * becomes empty and then fails the extension check.
     */
    private static String entryFileName (ZipEntry entry) {
        String name = entry.getName();
        if (name == null)
            name = "";

        int lastSlash = name.lastIndexOf('/');
        if (lastSlash >= 0)
            name = name.substring(lastSlash + 1);

        return name;
    }


    private static boolean removeEntryByName(List<FontEntryPart> listing, String name) {
        // Scans from the end and removes only the first match found there, that is the last entry
        // with this qualified name (the bare file name for a loose font).
        for (int i = listing.size(); --i >= 0; ) {
            FontEntryPart entry = listing.get(i);
            if (name.equals(qualifiedName(entry))) {
                listing.remove(i);
                return true;
            }
        }

        return false;
    }


    private CacheResult<Object> addArchive (FontFileRecord record, byte[] data, int offset, int length) {
        if (record == null || isBlank(record.name) || data == null || offset < 0 || length < 0 || offset + length > data.length)
            throw new IllegalArgumentException();

        return services.getToolByName("font-archive").saveBytesSafely(record.name, data, offset, length);
    }


    private CacheResult<Object> addAppFont (FontEntryPart font, byte[] data, int offset, int length) {
        if (font == null || data == null || offset < 0 || length < 0 || offset + length > data.length)
            throw new IllegalArgumentException();

        String qName = qualifiedName(font);

        return services.getToolByName("font-lib-app").saveBytesSafely(qName, data, offset, length);
    }


    /**
     * Writes the font bytes into the user library under the qualified name, the same key
     * findUserFile resolves, so a face imported here can later be loaded by getTypeface. The range
     * check rejects offsets and lengths outside data before anything is written.
     */
    private CacheResult<Object> addUserFont (FontEntryPart font, byte[] data, int offset, int length) {
        if (font == null || data == null || offset < 0 || length < 0 || offset + length > data.length)
            throw new IllegalArgumentException();

        String qName = qualifiedName(font);

        return services.getToolByName("font-lib-user").saveBytesSafely(qName, data, offset, length);
    }


    private File findAppFile (FontEntryPart font) {
        FileStorage store = services.getToolByName("font-lib-app");
        String qName = qualifiedName(font);

        File file = store.resolveFile(qName);

        if (file == null || !file.exists())
            return null;

        return file;
    }


    /**
     * Returns null when the store cannot resolve the name or the file no longer exists, which
     * getTypeface logs as not found in store.
     */
    private File findUserFile (FontEntryPart font) {
        FileStorage store = services.getToolByName("font-lib-user");
        String qName = qualifiedName(font);

        File file = store.resolveFile(qName);

        if (file == null || !file.exists())
            return null;

        return file;
    }

    /**
     * Bundled fonts sit at fonts/<archiveName>/<fileName> in the assets; for example, archive
     * "sans" and file "A.ttf" give "fonts/sans/A.ttf".
     */
    private Typeface loadAssetTypeface (FontEntryPart font) {
        AssetManager assets = getAssetManager();
        String path = FONTS_DIR + "/" + font.archiveName + "/" + font.fileName;

        // If the first load fails, it requests garbage collection, waits 5 ms and tries once more;
        // only when the retry also fails is the first exception logged and null returned.
        try {
            return Typeface.createFromAsset(assets, path);
        } catch (Exception ex) {
            // TBD: something better than this?
            System.gc();
            IoUtil.sleep(5L);

            try {
                return Typeface.createFromAsset(assets, path);
            } catch (Exception retryEx) {
                Log.e("FM", "Error loading font " + path, ex);
                return null;
            }
        }
    }


    private Typeface loadAppTypeface (FontEntryPart p2) {
        File file = findAppFile(p2);
        if (file == null)
            return null;

        try {
            return Typeface.createFromFile(file);
        } catch (Exception ex) {
            // TBD: something better than this?
            System.gc();
            IoUtil.sleep(5L);

            try {
                return Typeface.createFromFile(file);
            } catch (Exception retryEx) {
                Log.e("FM", "Error loading font " + file.getAbsolutePath(), ex);
                return null;
            }
        }
    }


    private Typeface loadUserTypeface (FontEntryPart p2) {
        File file = findUserFile(p2);
        if (file == null)
            return null;

        // Uses the same single retry after garbage collection and a 5 ms pause as the asset
        // loader.
        try {
            return Typeface.createFromFile(file);
        } catch (Exception ex) {
            // TBD: something better than this?
            System.gc();
            IoUtil.sleep(5L);

            try {
                return Typeface.createFromFile(file);
            } catch (Exception retryEx) {
                Log.e("FM", "Error loading font " + file.getAbsolutePath(), ex);
                return null;
            }
        }
    }


    /**
     * Keys by font.name, the name that callers pass to getTypeface, so a later font with the same
     * name replaces an earlier one.
     */
    private void indexInternalFonts () {
        if (internalInventory != null) {
            internalFonts.clear();
            for (FontEntryPart font : internalInventory.getFonts())
                internalFonts.put(font.name, font);
        } else {
            Log.e("FontMgr", "Internal font inventory is empty");
        }
    }


    /**
     * Adds entries without clearing the map first; in reloadInventories the map has already been
     * emptied by clearAll.
     */
    private void indexUserFonts () {
        if (userInventory != null) {
            for (FontEntryPart font : userInventory.getFonts())
                userFonts.put(font.name, font);
        }
    }


    /**
     * Each family's list position goes into the family map, and each of its up to four face names
     * maps to that same position, so a face name leads to its family. A face name that appears in
     * two families keeps the later position.
     */
    private void indexInternalInventory () {
        if (internalInventory != null) {
            List<FontEntry> fams = internalInventory.getFamilies();
            final int sz = fams.size();
            for (int fc = 0; fc < sz; fc++) {
                FontEntry fam = fams.get(fc);

                internalFamilyIndices.put(fam.name, fc);
                if (fam.regular != null)
                    internalFaceIndices.put(fam.regular.name, fc);
                if (fam.bold != null)
                    internalFaceIndices.put(fam.bold.name, fc);
                if (fam.italic != null)
                    internalFaceIndices.put(fam.italic.name, fc);
                if (fam.boldItalic != null)
                    internalFaceIndices.put(fam.boldItalic.name, fc);
            }
        }
    }


    /**
     * Same indexing for the user inventory, whose positions follow the sorted order that
     * installImportedFonts leaves.
     */
    private void indexUserInventory () {
        if (userInventory != null) {
            List<FontEntry> fams = userInventory.getFamilies();
            final int sz = fams.size();
            for (int fc = 0; fc < sz; fc++) {
                FontEntry fam = fams.get(fc);

                userFamilyIndices.put(fam.name, fc);
                if (fam.regular != null)
                    userFaceIndices.put(fam.regular.name, fc);
                if (fam.bold != null)
                    userFaceIndices.put(fam.bold.name, fc);
                if (fam.italic != null)
                    userFaceIndices.put(fam.italic.name, fc);
                if (fam.boldItalic != null)
                    userFaceIndices.put(fam.boldItalic.name, fc);
            }
        }
    }


    private AssetManager getAssetManager () {
        return services.getActivity().getAssets();
    }


    /**
     * With no style bits set, only "regular" is removed. Otherwise "bold" goes for the bold bit,
     * and for the italic bit "italic" goes or, if that leaves the length unchanged, "oblique"; for
     * example, "Sans Oblique" with only the italic bit becomes "Sans".
     */
    private static String stripStyleWords (String name, int style) {
        if ((style & STYLE_MASK) == 0) {
            return removeWord(name, "regular");
        } else {
            if ((style & BOLD_BIT) != 0)
                name = removeWord(name, "bold");

            if ((style & ITALIC_BIT) != 0) {
                int pre = name.length();
                name = removeWord(name, "italic");
                if (pre == name.length())
                    name = removeWord(name, "oblique");
            }

            return name;
        }
    }


    /**
     * Removes the first case-insensitive occurrence of word along with one space or hyphen just
     * before it. For example, removing "bold" from "Foo-Bold" finds index 4; the '-' before it
     * moves the start to 3 and the length to 5, the end 8 equals the name length, and "Foo" is
     * returned.
     */
    private static final String removeWord (final String name, String word) {
        int idx = name.toLowerCase().indexOf(word);
        if (idx < 0)
            return name;

        int rid = name.length();
        int rlen = word.length();

        if (idx > 0) {
            char ch = name.charAt(idx - 1);
            if (ch == ' ' || ch == '-') {
                idx--;
                rlen++;
            }
        }

        idx += rlen;

        // Otherwise the text after the word is joined to the part before it, so "Foo Bold
        // Condensed" gives "Foo Condensed".
        if (idx == rid)
            return name.substring(0, idx - rlen);
        else
            return name.substring(0, idx - rlen) + name.substring(idx);
    }


    private static String qualifiedName (FontEntryPart font) {
        String fontSource = font.fileName;
        String fontEntryName = font.archiveName;

        if (isBlank(fontEntryName))
            return fontSource;
        else
            return fontEntryName + "." + fontSource;
    }


    /**
     * Style bits as read by TtfParser.readMacStyle and stored in each entry's attribute byte: bit
     * 0 for bold, bit 1 for italic.
     */
    private static final int BOLD_BIT      = 0x01;
    private static final int ITALIC_BIT    = 0x02;
    private static final int STYLE_MASK    = 0x03;


    private static String toZipName(String fontFileName) {
        if (fontFileName.endsWith(".png"))
            return fontFileName.substring(0, fontFileName.length() - 4) + ".zip";
        else
            return fontFileName;
    }


    /**
     * Null and whitespace-only strings both count as blank.
     */
    private static boolean isBlank(String name) {
        return (name == null || name.trim().length() == 0);
    }
}
