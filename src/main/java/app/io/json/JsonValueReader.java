/*
 * Static helpers that pull tokens from a CodedInput one at a time and turn them into Java values,
 * JsonArray lists and JsonObject maps. Each method calls nextToken once to pick a case, then calls
 * the getter that matches that token (getInt, getString, getName and so on), so a getter must be
 * called after its token and before the next nextToken. readArray and readObject recurse into each
 * other for nested containers; with nullable false the caller has already consumed the opening
 * token. Unexpected tokens raise JsonParseException, while null and empty tokens map to null,
 * zero, false or a given default.
 */
package app.io.json;

import d.a.exceptions.JsonParseException;

/**
 * Token ids returned by {@link CodedInput#nextToken()}: 0 end, 1 null, 2 true, 3 false,
 * 4 empty value, 5 int, 6 long, 7 double, 8 string, 9 name, 10/11 array start/end,
 * 12/13 object start/end.
 */
public class JsonValueReader {

	/**
	 * When {@code nullable} is set, the start token is read first and null is accepted.
	 */
	public static JsonArray readArray(CodedInput in, boolean nullable) {
		if (nullable) {
			int token = in.nextToken();
			if (token != 10) {
				// Both null and empty tokens give a null container; any other token that is not
				// the start token is an error.
				if (token != 1 && token != 4) {
					throw new JsonParseException();
				}
				return null;
			}
		}

		// From here on the opening bracket has been consumed, either just above or by the caller
		// that saw token 10.
		final JsonArray r = new JsonArray();

		for (;;) {
			int token = in.nextToken();
			// An end token finishes the array, so an empty array returns after a single read.
			if (token == 11) {
				return r;
			}
			Object value;
			switch (token) {
			case 1:
				value = null;
				break;

			case 2:
				value = Boolean.TRUE;
				break;

			case 3:
				value = Boolean.FALSE;
				break;

			// An empty value is stored as Integer 0, not as null.
			case 4:
				value = 0;
				break;

			case 5:
				value = in.getInt();
				break;

			case 6:
				value = in.getLong();
				break;

			case 7:
				value = in.getDouble();
				break;

			case 8:
				value = in.getString();
				break;

			// Nested containers use nullable false because their start token was consumed by the
			// switch above.
			case 10:
				value = readArray(in, false);
				break;

			case 12:
				value = readObject(in, false);
				break;

			default:
				throw new JsonParseException();
			}
			r.add(value);
		}
	}

	/**
	 * Only a null token yields defaultValue; an empty token yields Integer 0, whereas readStringOr
	 * maps both tokens to its default.
	 */
	public static Number readNumber(CodedInput in, Number defaultValue) {
		switch (in.nextToken()) {
		case 7:
			return in.getDouble();

		case 6:
			return in.getLong();

		case 5:
			return in.getInt();

		case 4:
			return 0;

		case 1:
			return defaultValue;

		default:
			throw new JsonParseException();
		}
	}

	public static Object readValue(CodedInput in) {
		switch (in.nextToken()) {
		// End of input and null both give null, so a caller cannot tell them apart from the
		// result.
		case 0:
		case 1:
			return null;

		case 2:
			return Boolean.TRUE;

		case 3:
			return Boolean.FALSE;

		case 4:
			return 0;

		case 5:
			return in.getInt();

		case 6:
			return in.getLong();

		case 7:
			return in.getDouble();

		case 8:
			return in.getString();

		case 10:
			return readArray(in, false);

		case 12:
			return readObject(in, false);

		default:
			throw new JsonParseException();
		}
	}

	public static String readStringOr(CodedInput in, String defaultValue) {
		switch (in.nextToken()) {
		case 8:
			return in.getString();

		case 4:
		case 1:
			return defaultValue;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * When {@code nullable} is set, the start token is read first and null is accepted.
	 */
	public static JsonObject readObject(CodedInput in, boolean nullable) {
		if (nullable) {
			int token = in.nextToken();
			if (token != 12) {
				if (token != 1 && token != 4) {
					throw new JsonParseException();
				}
				return null;
			}
		}

		final JsonObject r = new JsonObject();

		// Each pass reads a name and then its value; the first token that is not a name ends the
		// object and is consumed here.
		while (in.nextToken() == 9) {
			final String k = in.getName();
			Object value;
			switch (in.nextToken()) {
			case 1:
				value = null;
				break;

			case 2:
				value = Boolean.TRUE;
				break;

			case 3:
				value = Boolean.FALSE;
				break;

			case 4:
				value = 0;
				break;

			case 5:
				value = in.getInt();
				break;

			case 6:
				value = in.getLong();
				break;

			case 7:
				value = in.getDouble();
				break;

			case 8:
				value = in.getString();
				break;

			case 10:
				value = readArray(in, false);
				break;

			case 12:
				value = readObject(in, false);
				break;

			default:
				throw new JsonParseException();
			}
			// A repeated name calls put again with the same key.
			r.put(k, value);
		}
		return r;
	}

	/**
	 * Null, false and empty read as false; a number counts as true only when it equals 1, as int 1
	 * or double 1.0, while 0, 2 or any other token raise JsonParseException.
	 */
	public static boolean readBoolean(CodedInput in) {
		switch (in.nextToken()) {
		case 1:
		case 3:
		case 4:
			return false;

		case 2:
			return true;

		case 5:
			if (in.getInt() == 1) {
				return true;
			}
			break;

		case 7:
			if (in.getDouble() == 1.0) {
				return true;
			}
			break;

		default:
			break;
		}
		throw new JsonParseException();
	}

	/**
	 * A long is widened to double, so a value above 2^53 can change, e.g. 2^53 + 1 becomes 2^53.
	 */
	public static double readDouble(CodedInput in) {
		switch (in.nextToken()) {
		case 7:
			return in.getDouble();

		case 6:
			return in.getLong();

		case 5:
			return in.getInt();

		case 1:
		case 4:
			return 0.0;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * Doubles and longs are narrowed by cast: 3.9 becomes 3, and a long keeps only its low 32
	 * bits, so 4294967297 becomes 1.
	 */
	public static int readInt(CodedInput in) {
		switch (in.nextToken()) {
		case 7:
			return (int) in.getDouble();

		case 6:
			return (int) in.getLong();

		case 5:
			return in.getInt();

		case 1:
		case 4:
			return 0;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * A double is truncated toward zero, e.g. -2.7 becomes -2.
	 */
	public static long readLong(CodedInput in) {
		switch (in.nextToken()) {
		case 7:
			return (long) in.getDouble();

		case 6:
			return in.getLong();

		case 5:
			return in.getInt();

		case 1:
		case 4:
			return 0;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * Unlike the overload with a default, null and empty both give Integer 0 here.
	 */
	public static Number readNumber(CodedInput in) {
		switch (in.nextToken()) {
		case 7:
			return in.getDouble();

		case 6:
			return in.getLong();

		case 5:
			return in.getInt();

		case 1:
		case 4:
			return 0;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * Behaves as readStringOr with a null default.
	 */
	public static String readNullableString(CodedInput in) {
		switch (in.nextToken()) {
		case 8:
			return in.getString();

		case 4:
		case 1:
			return null;

		default:
			throw new JsonParseException();
		}
	}

	/**
	 * Skips one value and everything inside it by counting container depth: a start token raises
	 * level, an end token lowers it, and the loop stops once level is back to zero. A scalar
	 * leaves level at 0, so only its token is read; for [1,[2]] the level goes 1, 1, 2, 2, 1, 0
	 * and the method returns.
	 */
	public static void skipValue(CodedInput in) {
		int level = 0;
		do {
			switch (in.nextToken()) {
			// End of input sets level to zero, so the loop ends even while a container is still
			// open.
			case 0:
				level = 0;
				break;

			case 9:
				// skip the value that follows the name
				skipValue(in);
				break;

			case 10:
			case 12:
				++level;
				break;

			case 11:
			case 13:
				--level;
				break;

			default:
				break;
			}
		} while (level > 0);
	}
}
