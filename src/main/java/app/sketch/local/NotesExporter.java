/*
 * Writes notes as plain text. The header, holding the app name and the export date and time, is
 * fixed at construction. Each entry then writes a separator line, its stamp formatted with the
 * context's locale date and time formats, an ID decoded from the key, and the source name as the
 * message.
 */
package app.sketch.local;

import android.content.Context;

import app.cache.wire.KeyedEntry;
import app.doodle.editor.DoodleEditor;
import app.net.message.NoteEntry;
import app.util.Utf8Codec;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class NotesExporter implements Exporter {

	private static final String SEPARATOR_LINE = "\n*----------------------------------------------------------------------*\n";

	private final DoodleEditor component;
	private final String header;
	private final DateFormat dateFormat;
	private final DateFormat timeFormat;

	public NotesExporter(Context context, DoodleEditor component) {
		this.component = component;

		this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
		this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);

		Date date = new Date();
		String dateString = dateFormat.format(date);
		String timeString = timeFormat.format(date);

		this.header = component.getActivity().getAppConfig().getAppName() +
				" | Exported Notes\n\n" + "Exported "
				+ dateString + ' ' + timeString + "\n\n";
	}

	@Override
	public void writeHeader(Writer writer) throws IOException {
		if (header != null) {
			writer.write(header);
		}
	}

	/**
	 * With an 8-byte key, bytes 3 to 7 are decoded as UTF-8 for the ID; a key shorter than five
	 * bytes gives copyOfRange a negative start, and it throws.
	 */
	@Override
	public void writeEntry(Writer writer, byte[] key, NoteEntry entry) throws IOException {
		// The stamp is read as milliseconds since the epoch, the unit Date expects.
		Date date = new Date(entry.stamp);
		String dateString = dateFormat.format(date);
		String timeString = timeFormat.format(date);

		// the displayed ID is taken from the last five key bytes
		String keyString = Utf8Codec.toText(
				Arrays.copyOfRange(key, key.length - 5, key.length));

		String message = "";
		KeyedEntry source = entry.source;
		// A missing source and a source with a null name both print an empty message, so every
		// entry block keeps the same shape.
		if (source != null) {
			message = source.name;
			if (message == null) {
				message = "";
			}
		}

		writer.write(SEPARATOR_LINE);
		writer.write(dateString);
		writer.write(" ");
		writer.write(timeString);
		writer.write("  ID: ");
		writer.write(keyString);
		writer.write("\n\n");
		writer.write(message);
		writer.write("\n");
	}

}
