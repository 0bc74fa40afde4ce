/*
 * Pulls two values out of TrueType font data by walking its table directory: the 16-bit value at
 * byte 44 of the head table, and the first non-empty full-name record (name ID 4) of the name
 * table. Each reader first checks a 12-byte header for the TrueType version and a positive table
 * count. It then scans the 16-byte directory records for a tag and reads the table at the offset
 * that record gives. The byte-array readers catch any exception and return 0 or null, while the
 * file reader has no catch, so its errors reach the caller.
 */
package b.a.a.d.f.picker;

import android.util.Log;

import app.util.ByteDecoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Minimal utility for reading the full font name (name ID 4) and the style
 * flags of the `head` table from TrueType font data.
 */
public class TtfParser {

	/** TrueType scaler version marker used by TrueType fonts. */
	private static final long TRUETYPE_VERSION = 0x00010000L;
	/** Table tag for the naming table. */
	private static final String TABLE_NAME = "name";
	/** Name ID 4 is the "full font name". */
	private static final int NAME_ID_FULL_FONT_NAME = 4;

	/**
	 * Platform ids known to decodeName; a name record on any other platform decodes to null and is
	 * skipped.
	 */
	private static final int UNICODE_PLATFORM = 0;
	private static final int MACINTOSH_PLATFORM = 1;
	private static final int WINDOWS_PLATFORM = 3;

	/**
	 * Without a byte order mark, Java's UTF-16 decoder reads big-endian, the byte order used by
	 * font name strings.
	 */
	private static final Charset UTF16_CHARSET = Charset.availableCharsets().get("UTF-16");

	/** Reads the style flags stored at offset 44 of the `head` table. */
	public static final int getFontFlags(byte[] source) {
		if (source == null) {
			return 0;
		}
		try {
			// The header must hold the version at offset 0 and the table count at offset 4.
			if (source.length < 12) {
				return 0;
			}

			byte[] head = new byte[12];
			System.arraycopy(source, 0, head, 0, 12);

			long scalerType = ByteDecoder.readUInt32(head, 0);
			if (scalerType != TRUETYPE_VERSION) {
				return 0;
			}

			int numTables = ByteDecoder.readUInt16(head, 4);
			if (numTables <= 0) {
				return 0;
			}

			int tableRecordSize = 16;
			// Each record is 16 bytes: tag, checksum, offset at +8 and length at +12. E.g. 10
			// tables need 160 bytes after the header; a shorter array makes arraycopy throw, and
			// the catch turns that into 0.
			byte directoryBytes[] = new byte[numTables * tableRecordSize];
			System.arraycopy(source, 12, directoryBytes, 0, directoryBytes.length);
			int directoryPos = 0;
			for (int tableIndex = 0; tableIndex < numTables; ++tableIndex) {
				// The tag is decoded with the platform default charset and compared ignoring case.
				String tableTag = new String(directoryBytes, directoryPos, 4);
				if ("head".equalsIgnoreCase(tableTag)) {
					int tableOffset = (int)ByteDecoder.readUInt32(directoryBytes, directoryPos + 8);
					// An offset past the end of the array throws, and the catch turns that into 0.
					return ByteDecoder.readUInt16(source, tableOffset + 44);
				}
				directoryPos += tableRecordSize;
			}
		} catch (Exception e) {
			// Malformed font data is logged and treated as having no flags
			Log.e("TTF", "Error extracting font flags", e);
		}
		return 0;
	}

	/** Converts platform-encoded name bytes into a Java string. */
	private static String decodeName(int platformID, int platformSpecificID, int languageID,
			byte bytes[], int offset, int length) {
		// Unicode and Windows names decode as UTF-16, Macintosh names with the platform default
		// charset, and any other platform gives null.
		switch (platformID) {
		case UNICODE_PLATFORM:
			return new String(bytes, offset, length, UTF16_CHARSET);

		case MACINTOSH_PLATFORM:
			return new String(bytes, offset, length);

		case WINDOWS_PLATFORM:
			return new String(bytes, offset, length, UTF16_CHARSET);

		default:
			return null;
		}
	}

	/** Reads the full font name (name ID 4) from a font file on disk. */
	public static String readFontNameFromFile(File file) throws IOException {
		RandomAccessFile source = null;
		try {
			// A missing path or a directory returns null without opening anything.
			if ((file.exists()) && (file.isFile())) {
				// Files shorter than the 12-byte header return null.
				if ((int)file.length() < 12) {
					return null;
				}
				source = new RandomAccessFile(file, "r");
				byte head[] = new byte[12];
				int pos = 0;
				source.seek(pos);
				source.read(head, 0, head.length);
				long scalerType = ByteDecoder.readUInt32(head, 0);
				if (scalerType != TRUETYPE_VERSION) {
					return null;
				}

				int numTables = ByteDecoder.readUInt16(head, 4);
				if (numTables <= 0) {
					return null;
				}

				pos = 12;
				int tableRecordSize = 16;
				byte directoryBytes[] = new byte[numTables * tableRecordSize];
				source.seek(pos);
				source.read(directoryBytes, 0, directoryBytes.length);
				int directoryPos = 0;
				for (int tableIndex = 0; tableIndex < numTables; ++tableIndex) {
					String tableTag = new String(directoryBytes, directoryPos, 4);
					if (TABLE_NAME.equalsIgnoreCase(tableTag)) {
						pos = (int)ByteDecoder.readUInt32(directoryBytes, directoryPos + 8);
						int length = (int)ByteDecoder.readUInt32(directoryBytes, directoryPos + 12);
						// Rejects a name table that would run past the end of the file. The long
						// sum cannot overflow: offset 2,000,000,000 plus length 500,000,000 would
						// wrap negative as an int.
						if ((pos < 0) || (length < 0) || ((long)pos + length > file.length())) {
							return null;
						}
						byte nameTableBytes[] = new byte[length];
						source.seek(pos);
						source.read(nameTableBytes, 0, nameTableBytes.length);
						// Name table header: record count at 2 and string storage offset at 4.
						// Records start at 6 and are 12 bytes each, holding platform, encoding,
						// language, name id, length and offset at +0, +2, +4, +6, +8 and +10.
						int nameRecordCount = ByteDecoder.readUInt16(nameTableBytes, 2);
						int stringStorageOffset = ByteDecoder.readUInt16(nameTableBytes, 4);
						int nameRecordPos = 6;
						for (int recordIndex = 0; recordIndex < nameRecordCount; ++recordIndex) {
							int nameID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 6);
							if (nameID == NAME_ID_FULL_FONT_NAME) {
								int platformID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos);
								int encodingID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 2);
								int languageID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 4);
								int nameLength = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 8);
								// Record offsets count from the string storage, e.g. storage at
								// 100 and record offset 30 give byte 130 of the table.
								int nameOffset = stringStorageOffset + ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 10);
								String fullFontName = decodeName(platformID, encodingID, languageID,
								                                 nameTableBytes, nameOffset, nameLength);
								// An empty or undecodable match is skipped so that a later ID 4
								// record can still be used.
								if ((fullFontName != null) && (fullFontName.length() > 0)) {
									return fullFontName;
								}
							}
							nameRecordPos += 12;
						}
						// A name table with no usable ID 4 record ends the search; later directory
						// entries are not checked.
						return null;
					}
					directoryPos += tableRecordSize;
				}
			}
		} finally {
			// Runs on every path, including the early returns.
			if (source != null) {
				source.close();
			}
		}
		return null;
	}

	/** Reads the full font name (name ID 4) from font data held in memory. */
	public static String readFontNameFromBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		// Same steps as the file reader, but bounds are checked against the array; any exception
		// is logged and gives null.
		try {
			if (source.length < 12) {
				return null;
			}

			byte head[] = new byte[12];
			System.arraycopy(source, 0, head, 0, 12);

			long scalerType = ByteDecoder.readUInt32(head, 0);
			if (scalerType != TRUETYPE_VERSION) {
				return null;
			}

			int numTables = ByteDecoder.readUInt16(head, 4);
			if (numTables <= 0) {
				return null;
			}

			int tableRecordSize = 16;
			byte directoryBytes[] = new byte[numTables * tableRecordSize];
			System.arraycopy(source, 12, directoryBytes, 0, directoryBytes.length);
			int directoryPos = 0;
			for (int tableIndex = 0; tableIndex < numTables; ++tableIndex) {
				String tableTag = new String(directoryBytes, directoryPos, 4);
				if (TABLE_NAME.equalsIgnoreCase(tableTag)) {
					int tableOffset = (int)ByteDecoder.readUInt32(directoryBytes, directoryPos + 8);
					int length = (int)ByteDecoder.readUInt32(directoryBytes, directoryPos + 12);
					// Rejects a name table extending past the array end; the long addition keeps
					// the sum from overflowing.
					if ((tableOffset < 0) || (length < 0) || ((long)tableOffset + length > source.length)) {
						return null;
					}
					byte nameTableBytes[] = new byte[length];
					System.arraycopy(source, tableOffset, nameTableBytes, 0, nameTableBytes.length);
					int nameRecordCount = ByteDecoder.readUInt16(nameTableBytes, 2);
					int stringStorageOffset = ByteDecoder.readUInt16(nameTableBytes, 4);
					int nameRecordPos = 6;
					for (int recordIndex = 0; recordIndex < nameRecordCount; ++recordIndex) {
						int nameID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 6);
						if (nameID == NAME_ID_FULL_FONT_NAME) {
							int platformID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos);
							int encodingID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 2);
							int languageID = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 4);
							int nameLength = ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 8);
							int nameOffset = stringStorageOffset + ByteDecoder.readUInt16(nameTableBytes, nameRecordPos + 10);
							String fullFontName = decodeName(platformID, encodingID, languageID,
							                                 nameTableBytes, nameOffset, nameLength);
							if ((fullFontName != null) && (fullFontName.length() > 0)) {
								return fullFontName;
							}
						}
						nameRecordPos += 12;
					}
					return null;
				}
				directoryPos += tableRecordSize;
			}
		} catch (Exception e) {
			// Malformed font data is logged and treated as having no name
			Log.e("TTF", "Error extracting font name", e);
		}
		return null;
	}
}
