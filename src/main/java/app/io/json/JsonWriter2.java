/*
 * Serializes values as compact JSON-like text straight into the wrapped OutputStream, with a
 * per-depth flag byte in stateStack deciding where commas and newlines go. beginObject and
 * beginArray push a state, endObject and endArray pop it, and each value write first calls
 * beforeValue; inside objects the comma comes from writeName, so callers must alternate writeName
 * and a value there. Numbers, literals and punctuation go as bytes directly to out, while string
 * text goes through an OutputStreamWriter on the same stream that is flushed after each piece so
 * both paths stay in call order. Booleans and null are written as digits, and longs beyond 52 bits
 * as quoted base64.
 */
package app.io.json;

import app.util.ByteDecoder;
import app.util.IoUtils;
import app.util.JsonText;
import app.util.Utf8Codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public final class JsonWriter2 extends OutputStream implements JsonWriter {

	/**
	 * Bits of a stateStack entry: FIRST marks a container with no element yet, OBJECT marks an
	 * object, NEEDS_COMMA marks an array, where beforeValue itself writes separators.
	 */
	private static final byte FLAG_FIRST = 1;

	private static final byte FLAG_OBJECT = 2;

	private static final byte FLAG_NEEDS_COMMA = 4;

	/**
	 * writeNewline copies at most this many spaces, so depth 40 at indent 4 still gets 128 spaces.
	 */
	private final static int INDENT_LIMIT = 128;

	private static final byte[] INDENT_SPACES = new byte[INDENT_LIMIT];

	static {
		for (int i = INDENT_SPACES.length; --i >= 0;) {
			INDENT_SPACES[i] = ' ';
		}
	}

	public static final long MAX_SAFE_INTEGER =  4503599627370495L; // 2^52 -1

	public static final long MIN_SAFE_INTEGER = -4503599627370495L; // -(2^52) +1

	private final static int MAX_LONG_DIGITS = 20;

	public static final String DEFAULT_ENCODING = "UTF-8";

	private static final ThreadLocal<byte[]> BYTE_BUFFER = new ThreadLocal<byte[]>();

	private static final ThreadLocal<char[]> CHAR_BUFFER = new ThreadLocal<char[]>();

	private static final byte[] ESC_QUOTE          = "\\\"".getBytes();

	private static final byte[] ESC_SLASH          = "\\/".getBytes();

	private static final byte[] ESC_BACKSLASH      = "\\\\".getBytes();

	private static final byte[] ESC_BACKSPACE      = "\\b".getBytes();

	private static final byte[] ESC_TAB            = "\\t".getBytes();

	private static final byte[] ESC_NEWLINE        = "\\n".getBytes();

	private static final byte[] ESC_FORMFEED       = "\\f".getBytes();

	private static final byte[] ESC_RETURN         = "\\r".getBytes();

	/**
	 * Closing quote and colon after a name; the form with a trailing space is used in pretty mode.
	 */
	private static final byte[] QUOTE_COLON        = "\":".getBytes();

	private static final byte[] QUOTE_COLON_SPACE  = "\": ".getBytes();

	/**
	 * Booleans and null are emitted as bare digits: true as 1, false as 0 and null also as 0.
	 */
	private static final byte[] TRUE_BYTES         = new byte[]{'1'};
	private static final byte[] FALSE_BYTES        = new byte[]{'0'};
	private static final byte[] NULL_BYTES         = new byte[]{'0'};


	/** Hex digits used for upper-case JSON unicode escapes. */
	private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

	private final static int STACK_CAPACITY = 256;

	private final byte[] stateStack = new byte[STACK_CAPACITY];


	static void print(Object o) {
		System.out.println(o);
	}

	protected int depth;

	protected int indent;

	protected boolean prettyPrint;


	/** The destination stream. */
	protected final OutputStream out;

	protected final String encoding;

	protected final OutputStreamWriter writer;


	/**
	 * writer wraps the same stream as out, so string text and raw bytes share one destination.
	 */
	public JsonWriter2(OutputStream out) {
		this.out = out;
		this.encoding = DEFAULT_ENCODING;
		this.writer = IoUtils.newWriter(out);
	}


	/**
	 * Writes the unescaped chars from last up to end through the writer, then buf as raw bytes,
	 * and returns end + 1 so the next segment starts after the escaped char. The flush before buf
	 * is needed because the writer may buffer, and the escape must land after the text that
	 * precedes it.
	 */
	private int writeSegment(Writer writer,
							 char[] chars,
							 int last,
							 int end,
							 byte[] buf) throws IOException {
		int got = end - last;
		if (got > 0) {
			writer.write(chars, last, got);
			writer.flush();
		}
		if (buf != null) {
			write(buf);
		}
		return end + 1;
	}

	/**
	 * depth drops before the pretty newline, so the closing bracket is indented to the parent's
	 * level.
	 */
	private void closeContainer(byte ch) throws IOException {
		depth--;
		if (prettyPrint) {
			writeNewline();
		}
		write(ch);
	}


	/**
	 * Integral values are written as longs, so 3.0 becomes 3 and 2^53 takes writeLong's base64
	 * path; NaN and infinities become 0; other values use Double.toString, e.g. 0.5 or 1.0E-5.
	 */
	private static void writeDouble(double value, OutputStream out) throws IOException {
		final long lng = (long) value;
		if (value == lng) {
			writeLong(lng, out);
		} else if (value != value || Double.isInfinite(value)) {
			out.write('0');
		} else {
			out.write(Double.toString(value).getBytes());
		}
	}

	/**
	 * Integral floats go through writeInt, so 2.0f becomes 2; NaN and infinities become 0; the
	 * rest use Float.toString.
	 */
	private static void writeFloat(float value, OutputStream out) throws IOException {
		final int lng = (int) value;
		if (value == lng) {
			writeInt(lng, out);
		} else if (value != value || Float.isInfinite(value)) {
			out.write('0');
		} else {
			out.write(Float.toString(value).getBytes());
		}
	}

	/**
	 * Writes the sign and then the magnitude; -42 writes '-' and then 42 through the shared digit
	 * buffer.
	 */
	private static void writeInt(int i, OutputStream out) throws IOException {
		if (i < 0) {
			out.write('-');
			i = -i;
		}
		if (i >= 0 && i < 10) {
			out.write('0' + i);
		} else {
			byte[] a = byteBuffer();
			int len = ByteDecoder.formatDigits(i, MAX_LONG_DIGITS, a);
			out.write(a, len, MAX_LONG_DIGITS - len);
		}
	}

	private static void writeLong(long lng, OutputStream out) throws IOException {
		// Only values in the safe range get a '-': the others keep their sign in their 8 bytes.
		if (lng < 0 && lng >= MIN_SAFE_INTEGER) {
			out.write('-');
			lng = -lng;
		}
		if (lng < MIN_SAFE_INTEGER || lng > MAX_SAFE_INTEGER) {
			// too large for a double: written as base64 of its 8 bytes
			byte[] a = byteBuffer();
			// The 8 bytes of the long are base64-encoded and quoted. For example, 2^52 and -2^52
			// fall here, while 2^52 - 1 is written as digits.
			ByteDecoder.writeLong(lng, a, 0);
			writeBase64(a, 0, 8, out);
		} else if (lng < 10) {
			out.write((int) ('0' + lng));
		} else {
			byte[] a = byteBuffer();
			// The digits occupy the buffer from index len to its end, which is why the write
			// starts at len.
			int len = ByteDecoder.formatDigits(lng, MAX_LONG_DIGITS, a);
			out.write(a, len, MAX_LONG_DIGITS - len);
		}
	}

	private void writeEscaped(Writer writer, String s) throws IOException {

		int last = 0;
		byte[] buf = null;

		int len = s.length();
		// charBuffer may return the shared 512-char array, which can be longer than s, so only the
		// first len chars are used.
		char chars[] = charBuffer(len);
		s.getChars(0, len, chars, 0);

		// For input a"b, 'a' goes through the writer, then the two bytes of ESC_QUOTE, and 'b' is
		// written by the tail step after the loop.
		for (int i = 0; i < len; i++) {
			int ch = chars[i];
			switch (ch) {
				case '"':
					last = writeSegment(writer, chars, last, i, ESC_QUOTE);
					continue;

				case '\\':
					last = writeSegment(writer, chars, last, i, ESC_BACKSLASH);
					continue;

				case '/':
					last = writeSegment(writer, chars, last, i, ESC_SLASH);
					continue;

				case '\b':
					last = writeSegment(writer, chars, last, i, ESC_BACKSPACE);
					continue;

				case '\t':
					last = writeSegment(writer, chars, last, i, ESC_TAB);
					continue;

				case '\n':
					last = writeSegment(writer, chars, last, i, ESC_NEWLINE);
					continue;

				case '\r':
					last = writeSegment(writer, chars, last, i, ESC_RETURN);
					continue;

				case '\f':
					last = writeSegment(writer, chars, last, i, ESC_FORMFEED);
					continue;

				default:
					if (ch > 31 && (ch < 127 || (ch > 159 && (ch < 8192 || ch > 8447)))) {
						// copied as is
					} else {
						// control characters, 127..159 and 8192..8447 become unicode escapes
						buf = new byte[6];
						byte[] hds = HEX_DIGITS;
						buf[0] = '\\';
						buf[1] = 'u';
						buf[2] = hds[(ch >> 12) & 0xF];
						buf[3] = hds[(ch >> 8) & 0xF];
						buf[4] = hds[(ch >> 4) & 0xF];
						buf[5] = hds[ch & 0xF];
						last = writeSegment(writer, chars, last, i, buf);
					}
					continue;
			}
		}

		// Writes whatever follows the last escape, or the whole string when nothing needed
		// escaping.
		int ln = (len - last);
		if (ln > 0) {
			writer.write(chars, last, ln);
			writer.flush();
		}
	}

	/**
	 * The encoded bytes are wrapped in quotes, so a long written this way appears as a JSON
	 * string.
	 */
	private static void writeBase64(byte[] i, int off, int len, OutputStream out) throws IOException {
		byte[] bytes = new byte[Utf8Codec.base64Length(len)];
		Utf8Codec.encodeBase64(i, off, len, bytes, 0);

		out.write('"');
		out.write(bytes, 0, bytes.length);
		out.write('"');
	}

	/**
	 * Strings of up to 512 chars reuse one array per thread; longer ones get a fresh array on each
	 * call. The cached array is usually larger than needed, so callers always pass explicit
	 * lengths.
	 */
	private static final char[] charBuffer(int size) {
		if (size > 512) {
			return new char[size];
		}
		char[] cache = CHAR_BUFFER.get();
		if (cache == null) {
			cache = new char[512];
			CHAR_BUFFER.set(cache);
		}
		return cache;
	}

	/**
	 * One 20-byte scratch array per thread, used for digits and for the 8 bytes of a long; each
	 * use overwrites it.
	 */
	private static byte[] byteBuffer() {
		byte[] cache = BYTE_BUFFER.get();
		if (cache == null) {
			cache = new byte[MAX_LONG_DIGITS];
			BYTE_BUFFER.set(cache);
		}
		return cache;
	}


	/**
	 * Chooses the separator from the current depth's state: the first element only clears FIRST,
	 * later array elements get a comma, and object values get none because writeName already wrote
	 * it. At depth 0 the state is 0, so several top-level values are written back to back without
	 * commas.
	 */
	private void beforeValue() throws IOException {
		byte[] stateStack = this.stateStack;
		int depth = this.depth;
		byte state = stateStack[depth];

		if ((state & FLAG_FIRST) != 0) {
			state &= ~FLAG_FIRST;
			stateStack[depth] = state;

		} else if ((state & FLAG_NEEDS_COMMA) != 0) {
			write(',');
		}

		// The newline is added only in arrays, including before the first element, so in pretty
		// mode each array element sits on its own line while object values stay on their name's
		// line.
		if (prettyPrint && (state & FLAG_NEEDS_COMMA) != 0) {
			writeNewline();
		}
	}


	@Override
	public JsonWriter2 writeDouble(double value) throws IOException {
		beforeValue();
		writeDouble(value, out);
		return this;
	}

	@Override
	public JsonWriter2 writeFloat(float value) throws IOException {
		beforeValue();
		writeFloat(value, out);
		return this;
	}

	@Override
	public JsonWriter2 writeLong(long value) throws IOException {
		beforeValue();
		writeLong(value, out);
		return this;
	}


	@Override
	public JsonWriter2 writeValue(JsonText data) throws IOException {
		// The text of data is written between quotes without escaping, so it must already be valid
		// inside a JSON string.
		beforeValue();

		write('\"');

		String s = data.toString();
		int l = s.length();
		char[] a = charBuffer(l);
		s.getChars(0, l, a, 0);

		writer.write(a, 0, l);
		writer.flush();

		write('\"');
		return this;
	}


	@Override
	public JsonWriter2 writeObject(Object value) throws IOException {

		// Non-String map keys, unlisted Number types such as BigDecimal, object arrays and other
		// objects fall through to their toString in quotes, except that a non-String key fails
		// with ClassCastException at writeName.
		if (value == null) {
			return writeNull();
		}

		if (value instanceof String) {
			return writeString((String) value);
		} else if (value instanceof Number) {
			if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
				return writeInt(((Number) value).intValue());
			} else if (value instanceof Long) {
				return writeLong(((Number) value).longValue());
			} else if (value instanceof Double) {
				return writeDouble(((Double) value).doubleValue());
			} else if (value instanceof Float) {
				return writeFloat(((Float) value).floatValue());
			} else {
				return writeString(value.toString());
			}
		} else if (value instanceof Boolean) {
			return writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Map<?, ?>) {
			return writeMap((Map<String, ?>) value);
		} else if (value instanceof List<?>) {
			return writeArray((List<?>) value);
		} else if (value.getClass().isArray()) {
			if (value instanceof byte[]) {
				return writeBytes((byte[]) value);
			} else if (value instanceof int[]) {
				return writeInts((int[]) value, false);
			} else if (value instanceof long[]) {
				return writeLongs((long[]) value, false);
			} else if (value instanceof float[]) {
				return writeFloats((float[]) value, false);
			} else if (value instanceof double[]) {
				return writeDoubles((double[]) value, false);
			} else if (value instanceof short[]) {
				return writeShorts((short[]) value, false);
			} else {
				return writeString(value.toString());
			}
		} else {
			return writeString(value.toString());
		}
	}

	@Override
	public JsonWriter2 writeString(String value) throws IOException {

		// A null string is written through writeNull, which emits 0.
		if (value == null) {
			return writeNull();
		}

		beforeValue();

		write('\"');
		writeEscaped(writer, value);
		write('\"');
		return this;
	}

	@Override
	public JsonWriter2 writeArray(List<?> values) throws IOException {

		if (values == null) {
			return writeNull();
		}

		beginArray();
		for (Object value : values) {
			writeObject(value);
		}
		endArray();
		return this;
	}

	@Override
	public JsonWriter2 writeMap(Map<String, ?> values) throws IOException {

		if (values == null) {
			return writeNull();
		}

		beginObject();
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			writeName(entry.getKey());
			writeObject(entry.getValue());
		}
		endObject();
		return this;
	}

	@Override
	public JsonWriter2 writeBoolean(boolean value) throws IOException {
		beforeValue();
		write(value ? TRUE_BYTES : FALSE_BYTES);
		return this;
	}


	@Override
	public JsonWriter2 writeBytes(byte[] value) throws IOException {
		return value(value, 0, value.length);
	}

	/**
	 * The range is checked before anything is written, so a bad range leaves the output untouched;
	 * offset 2 with length 3 on a 4-byte array fails since 5 > 4.
	 */
	public JsonWriter2 value(byte[] value,
					  int offset,
					  int length) throws IOException {
		if (offset < 0 || length < 0 || offset + length > value.length) {
			throw new IllegalArgumentException();
		}
		beforeValue();
		writeBase64(value, offset, length, out);
		return this;
	}

	/**
	 * With array set, the element count goes first, so {1.5, 2} gives [2,1.5,2]; an empty range
	 * gives [] or [0]. Elements skip beforeValue and get commas written directly. rethrow passes
	 * IOException through unchanged although this signature declares none.
	 */
	@Override
	public JsonWriter2 writeDoubles(double[] td, int offset, int len, boolean array) {
		try {
			if (offset < 0 || len < 0 || offset + len > td.length) {
				throw new IllegalArgumentException();
			}
			beforeValue();
			// The bracket is written directly rather than through beginArray, so depth and
			// stateStack are not changed.
			write('[');
			OutputStream out = this.out;
			if (array) {
				writeInt(len, out);
				if (len > 0) {
					out.write(',');
				}
			}
			for (int i = offset, e = offset + len - 1; i <= e; i++) {
				writeDouble(td[i], out);
				if (i < e) {
					out.write(',');
				}
			}
			write(']');
			return this;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public JsonWriter2 writeDoubles(double[] v, boolean array) {
		return writeDoubles(v, 0, v.length, array);
	}



	/**
	 * Same layout as writeDoubles, with each float formatted by the static writeFloat.
	 */
	@Override
	public JsonWriter2 writeFloats(float[] td, int offset, int len, boolean array) {
		try {
			if (offset < 0 || len < 0 || offset + len > td.length) {
				throw new IllegalArgumentException();
			}
			beforeValue();
			write('[');
			OutputStream out = this.out;
			if (array) {
				writeInt(len, out);
				if (len > 0) {
					out.write(',');
				}
			}
			for (int i = offset, e = offset + len - 1; i <= e; i++) {
				writeFloat(td[i], out);
				if (i < e) {
					out.write(',');
				}
			}
			write(']');
			return this;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public JsonWriter2 writeFloats(float[] v, boolean array) {
		return writeFloats(v, 0, v.length, array);
	}

	@Override
	public JsonWriter2 writeInts(int[] ll, int offset, int len, boolean array) {
		try {
			if (offset < 0 || len < 0 || offset + len > ll.length) {
				throw new IllegalArgumentException();
			}
			beforeValue();
			write('[');
			OutputStream out = this.out;
			if (array) {
				writeInt(len, out);
				if (len > 0) {
					out.write(',');
				}
			}
			for (int i = offset, e = offset + len - 1; i <= e; i++) {
				writeInt(ll[i], out);
				if (i < e) {
					out.write(',');
				}
			}
			write(']');
			return this;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public JsonWriter2 writeInts(int[] v, boolean array) {
		return writeInts(v, 0, v.length, array);
	}

	/**
	 * Same layout as writeDoubles; elements outside the safe range become quoted base64 strings.
	 */
	@Override
	public JsonWriter2 writeLongs(long[] ll, int offset, int len, boolean array) {
		try {
			if (offset < 0 || len < 0 || offset + len > ll.length) {
				throw new IllegalArgumentException();
			}
			beforeValue();
			write('[');
			OutputStream out = this.out;
			if (array) {
				writeInt(len, out);
				if (len > 0) {
					out.write(',');
				}
			}
			for (int i = offset, e = offset + len - 1; i <= e; i++) {
				writeLong(ll[i], out);
				if (i < e) {
					out.write(',');
				}
			}
			write(']');
			return this;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public JsonWriter2 writeLongs(long[] v, boolean array) {
		return writeLongs(v, 0, v.length, array);
	}

	/**
	 * Same layout as writeDoubles; each short is widened and written by the static writeInt.
	 */
	@Override
	public JsonWriter2 writeShorts(short[] ll, int offset, int len, boolean array) {
		try {
			if (offset < 0 || len < 0 || offset + len > ll.length) {
				throw new IllegalArgumentException();
			}
			beforeValue();
			write('[');
			OutputStream out = this.out;
			if (array) {
				writeInt(len, out);
				if (len > 0) {
					out.write(',');
				}
			}
			for (int i = offset, e = offset + len - 1; i <= e; i++) {
				writeInt(ll[i], out);
				if (i < e) {
					out.write(',');
				}
			}
			write(']');
			return this;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	@Override
	public JsonWriter2 writeShorts(short[] v, boolean array) {
		return writeShorts(v, 0, v.length, array);
	}


	@Override
	public void setIndent(int indent) {
		this.indent = indent;
	}


	@Override
	public boolean isPretty() {
		return prettyPrint;
	}


	@Override
	public int getIndent() {
		return indent;
	}


	@Override
	public JsonWriter2 writeInt(int value) throws IOException {
		beforeValue();
		writeInt(value, out);
		return this;
	}


	/**
	 * Writes the comma itself, so the value call that follows writes none: the first name only
	 * clears FIRST and each later name is preceded by ','. In pretty mode each name starts a new
	 * indented line and the colon is followed by a space.
	 */
	@Override
	public JsonWriter2 writeName(String name) throws IOException {

		byte[] stateStack = this.stateStack;
		int depth = this.depth;
		byte state = stateStack[depth];

		if ((state & FLAG_FIRST) != 0) {
			stateStack[depth] = (byte) (state & ~FLAG_FIRST);
		} else {
			write(',');
		}
		boolean pretty = this.prettyPrint;
		if (pretty) {
			writeNewline();
		}
		write('\"');
		writeEscaped(writer, name);
		write(pretty ? QUOTE_COLON_SPACE : QUOTE_COLON);
		return this;
	}


	@Override
	public void setPretty(boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
	}


	@Override
	public JsonWriter2 writeNull() throws IOException {
		beforeValue();
		write(NULL_BYTES);
		return this;
	}


	/**
	 * Writes a newline and then depth times indent spaces, capped at INDENT_LIMIT; depth 3 with
	 * indent 2 gives 6 spaces.
	 */
	protected void writeNewline(int depth) throws IOException {
		write('\n');
		if (depth > 0) {
			write(INDENT_SPACES, 0, Math.min(depth * indent, INDENT_LIMIT));
		}
	}


	/**
	 * Closes the wrapped stream without flushing the writer, which is flushed after each use
	 * anyway.
	 */
	@Override
	public void close() throws IOException {
		out.close();
	}


	@Override
	public JsonWriter2 endObject() throws IOException {
		closeContainer((byte) '}');
		return this;
	}


	@Override
	public String getEncoding() {
		return encoding;
	}


	@Override
	public JsonWriter2 beginObject() throws IOException {
		beforeValue();

		// 3 is FIRST|OBJECT. depth indexes a 256-entry stack, so nesting deeper than 255 levels
		// throws ArrayIndexOutOfBoundsException.
		stateStack[++depth] = 3;

		write('{');
		return this;
	}


	@Override
	public void flush() throws IOException {
		out.flush();
	}


	@Override
	public JsonWriter2 beginArray() throws IOException {
		beforeValue();
		// 5 is FIRST|NEEDS_COMMA, so beforeValue writes a comma before each element after the
		// first.
		stateStack[++depth] = 5;
		write('[');
		return this;
	}


	@Override
	public JsonWriter2 endArray() throws IOException {
		closeContainer((byte) ']');
		return this;
	}


	protected void writeNewline() throws IOException {
		writeNewline(depth);
	}


	/**
	 * The OutputStream overrides forward straight to out, with no buffering of their own.
	 */
	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
	}


	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}


	/**
	 * Throws any Throwable, checked ones included, without wrapping: the cast to T is unchecked
	 * and erased, so the compiler accepts the call in methods that declare no IOException. The
	 * return type only lets callers write throw rethrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}
}
