/*
 * Contract for text exporters: a header write, then entry writes that each carry a note and its
 * raw key bytes.
 */
package app.sketch.local;

import app.net.message.NoteEntry;

import java.io.IOException;
import java.io.Writer;

public interface Exporter {

	void writeHeader(Writer writer) throws IOException;

	void writeEntry(Writer writer, byte[] key, NoteEntry entry) throws IOException;

}
