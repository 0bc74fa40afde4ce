/*
 * Presents a list of font families as an indexed collection: each index gives a display name, a
 * face name for each Typeface style, and a Typeface. The shared constructor builds one lookup from
 * every family name and face name to its list position, and both subclasses use it in findIndex.
 * FontList exposes the entries as they are. GenericFontList puts sans-serif, serif and monospace
 * at indices 0 to 2 and shifts every entry up by three. Typefaces for entries come from the
 * FontManager, with Typeface.DEFAULT as the fallback.
 */
package app.font.manager;

import android.graphics.Typeface;

import app.net.message.FontEntry;
import app.net.message.FontEntryPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FontFamily {

    public static class FontList extends FontFamily {

        protected FontList(FontManager provider, List<FontEntry> entries) {
            super(provider, entries);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public int findIndex(String name) {
            // A face name, such as a bold variant's name, resolves to the same index as its
            // family, so any name placed in the map can be looked up.
            Integer index = indexByName.get(name);
            return index == null ? -1 : index;
        }

        @Override
        public String getName(int index) {
            return entries.get(index).name;
        }

        @Override
        public String getNameForStyle(int index, int style) {
            FontEntryPart font = null;
            FontEntry family = entries.get(index);
            String defaultName = family.regular.name;
            // Masking with BOLD_ITALIC keeps only the bold and italic bits, so NORMAL falls
            // through to the regular name; a missing face also falls back, e.g. BOLD on a family
            // whose bold part is null yields regular.name.
            switch (style & Typeface.BOLD_ITALIC) {
                case Typeface.BOLD: font = family.bold; break;
                case Typeface.ITALIC: font = family.italic; break;
                case Typeface.BOLD_ITALIC: font = family.boldItalic; break;
            }
            return font == null ? defaultName : font.name;
        }

        @Override
        public Typeface getTypeface(int index) {
            FontEntry family = entries.get(index);
            // Only the regular face's name is passed to the provider, and when it has no typeface
            // for that name Typeface.DEFAULT is returned instead of null.
            Typeface typeface = provider.getDefaultTypeface(family.regular.name);
            return typeface != null ? typeface : Typeface.DEFAULT;
        }

    }

    public static class GenericFontList extends FontFamily {

        protected GenericFontList(FontManager provider, List<FontEntry> entries) {
            super(provider, entries);
        }

        @Override
        public int getCount() {
            return 3 + entries.size();
        }

        @Override
        public int findIndex(String name) {
            // The generic names are checked before the map, so an entry that shares one of these
            // names is reported as the generic slot.
            if ("sans-serif".equals(name)) {
                return 0;
            } else if ("serif".equals(name)) {
                return 1;
            } else if ("monospace".equals(name)) {
                return 2;
            }

            Integer index = indexByName.get(name);
            // Map values are raw list positions, so three is added: the entry at list position 0
            // is reported as index 3.
            return index == null ? -1 : index + 3;
        }

        @Override
        public String getName(int index) {
            switch (index) {
                case 0: return "Generic sans-serif";
                case 1: return "Generic serif";
                case 2: return "Generic monospace";
                default:return entries.get(index-3).name;
            }
        }

        @Override
        public String getNameForStyle(int index, int style) {
            // Generic slots return the bare family name whatever style is asked for.
            switch (index) {
                case 0: return "sans-serif";
                case 1: return "serif";
                case 2: return "monospace";
            }

            FontEntryPart font = null;
            FontEntry family = entries.get(index-3);
            String defaultName = family.regular.name;
            switch (style & Typeface.BOLD_ITALIC) {
                case Typeface.BOLD: font = family.bold; break;
                case Typeface.ITALIC: font = family.italic; break;
                case Typeface.BOLD_ITALIC: font = family.boldItalic; break;
            }

            return font == null ? defaultName : font.name;
        }

        @Override
        public Typeface getTypeface(int index) {
            switch (index) {
                case 0: return Typeface.SANS_SERIF;
                case 1: return Typeface.SERIF;
                case 2: return Typeface.MONOSPACE;

            }

            FontEntry family = entries.get(index-3);
            Typeface typeface = provider.getDefaultTypeface(family.regular.name);
            return typeface != null ? typeface : Typeface.DEFAULT;
        }

    }

    final FontManager provider;
    final List<FontEntry> entries;
    /**
     * Holds raw positions in entries, without the GenericFontList offset of three.
     */
    final Map<String,Integer> indexByName;

    protected FontFamily(FontManager provider, List<FontEntry> entries) {
        this.provider = provider;
        this.entries = entries;
        //NOTE: size*1.33 is used to avoid rehashing
        Map<String,Integer> map = new HashMap<>(Math.round(entries.size() * 1.33f),1);
        // Walking from the last entry down means a name found in several entries ends up mapped to
        // the lowest index, because earlier entries are put last and overwrite later ones.
        for (int i = entries.size(); --i >= 0;) {
            FontEntry entry = entries.get(i);
            map.put(entry.name, i);

            FontEntryPart font;
            font = entry.regular; if (font != null) {
                map.put(font.name, i);
            }
            font = entry.bold; if (font != null) {
                map.put(font.name, i);
            }
            font = entry.italic; if (font != null) {
                map.put(font.name, i);
            }
            font = entry.boldItalic; if (font != null) {
                map.put(font.name, i);
            }
        }
        this.indexByName = map;
    }

    /**
     * Indices run from 0 to getCount()-1; findIndex returns -1 when the name is unknown.
     */
    public abstract int getCount();

    public abstract int findIndex(String name);

    public abstract String getName(int index);

    public abstract String getNameForStyle(int index, int style);

    public abstract Typeface getTypeface(int index);

}
