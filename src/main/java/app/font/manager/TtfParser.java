/*
 * Reads two values from TrueType font data: the macStyle flags of the head table and the full font
 * name from the name table. Each reader takes the table count at byte 4 of the 12-byte offset
 * table, then scans the 16-byte table records that follow for the wanted tag, and reads inside
 * that table. Name lookup works either on bytes already in memory or on a file read through
 * RandomAccessFile. readMacStyle and readNameFromBytes log any exception and return 0 or null,
 * whereas readNameFromFile catches nothing.
 */
package app.font.manager;

import android.util.Log;

import app.util.ByteDecoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class TtfParser {
	static private final int PLATFORM_UNICODE = 0;
	static private final int PLATFORM_MACINTOSH = 1;
	static private final int PLATFORM_WINDOWS = 3;
	/**
	 * Java's UTF-16 charset decodes as big-endian when no byte order mark is present, matching
	 * Unicode and Windows platform name strings.
	 */
	static private final Charset UTF16_CHARSET = Charset.availableCharsets().get("UTF-16");
	
	/**
	 * Returns 0 for null, short or unparsable data and when there is no head table, so 0 also
	 * means no style bits.
	 */
	static public final int readMacStyle(byte[] data) {
		if (data == null) return 0;
		
		try {
			if (data.length < 12) return 0;
			
			byte[] buf = new byte[12];
			System.arraycopy(data, 0, buf, 0, 12);
			int tableCount = ByteDecoder.readUInt16(buf, 4);
			if (tableCount <= 0) return 0;
			
			// Each record is tag, checksum, offset and length, so a font with 10 tables copies 160
			// bytes starting at byte 12.
			buf = new byte[ 16*tableCount ];
			System.arraycopy(data, 12, buf, 0, 16*tableCount);
						
			for (int i = 0, ix = 0; i < tableCount; i++, ix += 16) {
				String tag = new String(buf,ix,4);
				// Tags are compared ignoring case.
				if ("head".equalsIgnoreCase(tag)) {
					// Skipping the tag and checksum lands on the table offset; macStyle sits 44
					// bytes into the head table and is read from the whole data, not the record
					// buffer.
					ix += 8;
					return ByteDecoder.readUInt16(data, (int) ByteDecoder.readUInt32(buf,ix) + 44);
				}
			}
			
			return 0;
		} catch (Exception e) {
			Log.e("TTF", "Error extracting font flags", e);
			return 0;
		}
	}
	
	
	/**
	 * Only the platform picks the charset: Unicode and Windows use UTF-16, Macintosh uses the
	 * platform default, and any other platform yields null so the caller moves on to the next
	 * record.
	 */
	static private String decodeName(int platform, int encoding, int language, byte[] data, int offset, int length) {
		switch (platform) {
    			case PLATFORM_UNICODE:
    				return new String(data, offset, length, UTF16_CHARSET);
    			case PLATFORM_MACINTOSH:
    				return new String(data, offset, length);
    			case PLATFORM_WINDOWS:
    				return new String(data, offset, length, UTF16_CHARSET);
    			default: 
    				return null;
		}
	}
	
	static public String readNameFromBytes(byte[] data) {
		if (data == null) return null;
		
		try {
			if (data.length < 12) return null;
			
			byte[] buf = new byte[12];
			System.arraycopy(data, 0, buf, 0, 12);
			int tableCount = ByteDecoder.readUInt16(buf, 4);
			if (tableCount <= 0) return null;
			
			buf = new byte[ 16*tableCount ];
			System.arraycopy(data, 12, buf, 0, 16*tableCount);
						
			for (int i = 0, ix = 0; i < tableCount; i++, ix += 16) {
				String tag = new String(buf,ix,4);
				if ("name".equalsIgnoreCase(tag)){
					int offset = (int) ByteDecoder.readUInt32(buf, ix+8);
					int length = (int) ByteDecoder.readUInt32(buf, ix+12);
					
					byte[] table = new byte[length];
					System.arraycopy(data, offset, table, 0, length);
					ix = 0;
					// The name table keeps its record count at byte 2 and the start of string
					// storage at byte 4; length and offset are reused to hold these.
					length = ByteDecoder.readUInt16(table, ix+2);
					offset = ByteDecoder.readUInt16(table, ix+4);
					ix += 6;
					// Name records are 12 bytes each from byte 6: platform, encoding, language,
					// name ID, string length, and string offset relative to storage.
					for (int j = 0; j < length; j++, ix+=12) {
						int nameId = ByteDecoder.readUInt16(table, ix+6);
						if (nameId == 4) { //full font name
							int platform = ByteDecoder.readUInt16(table, ix);
							int encoding = ByteDecoder.readUInt16(table, ix+2);
							int language = ByteDecoder.readUInt16(table, ix+4);
							
							int slen = ByteDecoder.readUInt16(table, ix+8);
							int soff = ByteDecoder.readUInt16(table, ix+10);
							
							// A string starts at the storage offset plus the record's offset, e.g.
							// storage at 200 and soff 16 gives byte 216 of the table.
							tag = decodeName(platform, encoding, language, table, offset+soff, slen);
							// The first ID 4 record that decodes to a non-empty string wins, so
							// record order decides between platforms.
							if (tag != null && tag.length() > 0) return tag;
						}
					}
					
					return null;
				}
			}
			
			return null;
		} catch (Exception e) {
			Log.e("TTF", "Error extracting font name", e);
			return null;
		}
	}
	
	static public String readNameFromFile(File file) throws IOException {
		RandomAccessFile raf = null;
		
		try {
			if (file.exists() && file.isFile()) {
				int totalsize = (int) file.length();
				if (totalsize < 12) return null;
				
				raf = new RandomAccessFile(file, "r");
				byte[] buf = new byte[12];
				raf.seek(0);
				raf.read(buf, 0, 12);
				int tableCount = ByteDecoder.readUInt16(buf, 4);
				if (tableCount <= 0) return null;
				
				buf = new byte[ 16*tableCount ];
				raf.seek(12);
				raf.read(buf, 0, 16*tableCount);
				
				
				for (int i = 0, ix = 0; i < tableCount; i++, ix += 16) {
					String tag = new String(buf,ix,4);
					if ("name".equalsIgnoreCase(tag)){
						int offset = (int) ByteDecoder.readUInt32(buf, ix+8);
						int length = (int) ByteDecoder.readUInt32(buf, ix+12);
						// Rejects a name table that starts before the file, is shorter than its
						// 6-byte header, or runs past the file end; writing offset > totalsize -
						// length avoids overflowing offset + length.
						if (offset < 0 || length < 6 || offset > totalsize - length) return null;
						
						buf = new byte[length];
						raf.seek(offset);
						raf.read(buf, 0, length);
						
						ix = 0;
						length = ByteDecoder.readUInt16(buf, ix+2);
						offset = ByteDecoder.readUInt16(buf, ix+4);
						ix += 6;
						for (int j = 0; j < length; j++, ix+=12) {
							// Stops once the declared record count runs past the loaded table.
							if (ix + 12 > buf.length) return null;
							int nameId = ByteDecoder.readUInt16(buf, ix+6);
							if (nameId == 4) { //full font name
								int platform = ByteDecoder.readUInt16(buf, ix);
								int encoding = ByteDecoder.readUInt16(buf, ix+2);
								int language = ByteDecoder.readUInt16(buf, ix+4);
								
								int slen = ByteDecoder.readUInt16(buf, ix+8);
								int soff = ByteDecoder.readUInt16(buf, ix+10);
								// A record whose string lies outside the table is skipped rather
								// than ending the whole lookup.
								if (offset + soff + slen > buf.length) continue;
								
								tag = decodeName(platform, encoding, language, buf, offset+soff, slen);
								if (tag != null && tag.length() > 0) return tag;
							}
						}
						
						return null;
					}
				}
			}
			
			return null;
		} finally {
			// Runs on every path, including early returns and thrown exceptions.
			if (raf != null) raf.close();
		}
	}
}
