/*
 * Caches typefaces by family name, with four style slots for each name. The first request for a
 * name creates its plain face, using the default typeface if creation returns null. A missing
 * style is then derived from the plain face, stored and reused on later requests.
 */
package app.draw.element;

import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

	private static class TypefaceEntry {

		final Typeface[] faces = new Typeface[4];

		TypefaceEntry(Typeface basicTypeface) {
			faces[0] = basicTypeface;
		}

		Typeface getFace(int styleIndex) {
			Typeface face;
			// Only the low two bits pick a slot, so a style of 5 reads slot 1.
			switch(styleIndex & 3) {
			case 1:
				face = faces[1];
				break;
			case 2:
				face = faces[2];
				break;
			case 3:
				face = faces[3];
				break;
			default:
				face = faces[0];
				break;
			}
			return face;
		}

		void setFace(int styleIndex, Typeface typeface) {
			// Slot 0 is written only by the constructor, and styles outside 1 to 3 are not stored.
			switch(styleIndex) {
			case 1:
				faces[1] = typeface;
				break;
			case 2:
				faces[2] = typeface;
				break;
			case 3:
				faces[3] = typeface;
				break;
			}
		}
	}

	private static final int MAX_STYLES = 3;

	private final Map<String, TypefaceEntry> entries = new HashMap<String, TypefaceEntry>();

	public Typeface getTypeface(String typefaceName, int typefaceStyle) {
		TypefaceEntry entry = entries.get(typefaceName);
		if (entry == null) {
			Typeface testFace = Typeface.create(typefaceName, 0);
			if (testFace == null) {
				Log.w("TypfaceCache", "Typeface \"" + typefaceName + "\" not found -- using default");
				testFace = Typeface.DEFAULT;
			}
			entry = new TypefaceEntry(testFace);
			entries.put(typefaceName, entry);
		}
		Typeface result = entry.getFace(typefaceStyle);
		if (result == null) {
			Typeface normal = entry.getFace(0);
			result = Typeface.create(normal, typefaceStyle);
			// If deriving fails, the plain face is returned and stored in that style's slot.
			if (result == null) {
				Log.w("TypfaceCache", "Unable to create style " + typefaceStyle + " for typeface " + typefaceName);
				result = normal;
			}
			entry.setFace(typefaceStyle, result);
		}
		return result;
	}
}
