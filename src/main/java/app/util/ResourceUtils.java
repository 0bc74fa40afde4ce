package app.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Immutable 128-bit value held as two longs. Equality, ordering and hashing use only these two
 * fields.
 */
public final class ResourceUtils implements Serializable, Comparable<ResourceUtils> {

    private static final long serialVersionUID = 1L;

    static {
        // Drops the random generator once the registered hooks are released.
        new ShutdownHook() {
            @Override
            protected void release() {
                // After ShutdownHook.runAllHooks this stays null, so randomUuid, randomUuidBytes
                // and fillRandomBytes then throw NullPointerException.
                random = null;
            }
        };
    }

    /*
     * The random number generator used by this class to create random based
     * UUIDs.
     */
    private static volatile SecureRandom random = new SecureRandom();

    /**
     * The most significant 64 bits of this UUID.
     *
     * @serial
     */
    private final long mostSigBits;

    /**
     * The least significant 64 bits of this resourceUtils.
     *
     * @serial
     */
    private final long leastSigBits;


    /*
     * Private constructor which reads the new UUID from a byte array at the given offset.
     */
    private ResourceUtils(byte[] data, int offset) {
        // Reads 16 bytes from offset. The first 8 form the high half and the next 8 the low half,
        // so data needs at least offset+16 bytes.
        mostSigBits = ByteDecoder.readLong(data, offset);
        leastSigBits = ByteDecoder.readLong(data, offset + 8);
    }

    /**
     * Reads exactly the first 16 bytes. The digest and random byte arrays passed here are always
     * 16 long.
     */
    private ResourceUtils(byte[] data) {
        mostSigBits = ByteDecoder.readLong(data, 0);
        leastSigBits = ByteDecoder.readLong(data, 8);
    }

    private ResourceUtils(long mostSigBits, long leastSigBits) {
        this.mostSigBits = mostSigBits;
        this.leastSigBits = leastSigBits;
    }

    /**
     * Returns a {@code ResourceUtils} instance using the specified most and least
     * significant bits.
     * @param mostSigBits the most significant bits used to generate the
     * {@code ResourceUtils}.
     * @param leastSigBits the least significant bits used to generate the
     * {@code ResourceUtils}.
     * @return A {@code ResourceUtils} instance built using the two 64-bit parameters.
     */
    public static ResourceUtils fromLongs(long mostSigBits, long leastSigBits) {
        // No version or variant bits are checked or set. Any two longs are accepted as they stand.
        return new ResourceUtils(mostSigBits, leastSigBits);
    }

    /**
     * Returns a {@code ResourceUtils} using the encoded bytes of the specified
     * string with MD5 hash to generate the UUID's bytes. The version bits
     * are then set to 3 (name based with MD5 hash) and the variant bits
     * to the IETF variant.
     *
     * @param  s a string to be used to construct a {@code ResourceUtils}.
     * @return a {@code ResourceUtils} generated from the specified string.
     *
     * @throws NullPointerException if any of the parameters are {@code null}.
     */
    public static ResourceUtils nameUuidFromString(String s) {
        // Gives the same result as nameUuidFromBytes on the encoded bytes of s.
        return new ResourceUtils(nameUuidBytes(IoUtils.encode(s)));
    }

    /**
     * Returns a {@code ResourceUtils} using the specified array of bytes with MD5
     * hash to generate the UUID's bytes. The version bits are then set to 3
     * (name based with MD5 hash) and the variant bits to the IETF variant.
     *
     * @param   data
     *          an array of bytes to be used to construct the {@code ResourceUtils}
     *
     * @return  a {@code ResourceUtils} generated from the specified array.
     */
    public static ResourceUtils nameUuidFromBytes(byte[] data) {
        return new ResourceUtils(nameUuidBytes(data));
    }

    /**
     * Returns a name based {@code ResourceUtils} built from the MD5 digest of all given strings.
     *
     * @param data the strings fed to the digest in order.
     * @return a {@code ResourceUtils} generated from the specified strings.
     */
    public static ResourceUtils nameUuidFromStrings(String ... data) {
        // The strings are digested back to back with no separator, so ("ab", "c") and ("a", "bc")
        // give the same value.
        return new ResourceUtils(nameUuidBytesFromStrings(data));
    }

    /**
     * Returns the version 3 UUID bytes of the MD5 digest over all given arrays.
     *
     * @param name the byte arrays fed to the digest in order.
     * @return the 16 UUID bytes.
     */
    public static byte[] digestUuidBytes(byte[]... name) {
        // Each array except the last goes through update. The last goes through digest(byte[]),
        // which appends it and finishes, so the result equals hashing the concatenation. With no
        // arrays, n is -1 and name[n] throws ArrayIndexOutOfBoundsException.
        byte[] md;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int n = name.length - 1;
            for (int i = 0; i < n; ++i) digest.update(name[i]);
            md = digest.digest(name[n]);
        } catch (NoSuchAlgorithmException nsae) {
            // MD5 is required of every Java platform, so this only wraps a checked exception.
            throw new RuntimeException(nsae);
        }

        // set version
        md[6] &= 0x0f;  /* clear version        */
        // The high nibble of byte 6 holds the version: &0x0f keeps the low nibble and |0x30 writes
        // 3, e.g. 0xA7 -> 0x07 -> 0x37.
        md[6] |= 0x30;  /* set to version 3     */

        // sets variant
        md[8] &= 0x3f;  /* clear variant        */
        // The top two bits of byte 8 become 10: &0x3f clears them and |0x80 sets the first, e.g.
        // 0xFF -> 0x3F -> 0xBF. The compound assignment narrows back to byte.
        md[8] |= 0x80;  /* set to IETF variant  */
        return md;
    }

    /**
     * Returns a {@code ResourceUtils} instance using the bytes specified at the given offset.
     * @param data the bytes
     * @param offset the offset in the bytes
     * @return A {@code ResourceUtils} instance built using a 128 bits (16 bytes)
     * from the given array at the specified offset.
     * @throws ArrayIndexOutOfBoundsException if there are less than 16 bytes
     * in {@code data} from the given offset.
     */
    public static ResourceUtils fromBytesAt(byte[] data, int offset) {
        return new ResourceUtils(data, offset);
    }

    public static byte[] nameUuidBytesFromString(String name) {
        return nameUuidBytes(IoUtils.encode(name));
    }

    /**
     * MD5 always yields 16 bytes, so indexes 6 and 8 always exist.
     */
    public static byte[] nameUuidBytes(byte[] data) {
        byte[] md;
        try {
            md = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }

        // set version
        md[6] &= 0x0f;  /* clear version        */
        md[6] |= 0x30;  /* set to version 3     */

        // sets variant
        md[8] &= 0x3f;  /* clear variant        */
        md[8] |= 0x80;  /* set to IETF variant  */
        return md;
    }



    public static byte[] nameUuidBytesFromStrings(String ... names) {
        byte[] md;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int n = names.length - 1;
            for (int i = 0; i < n; ++i) digest.update(IoUtils.encode(names[i]));
            // Each string is encoded on its own. An empty names array makes n -1 and throws
            // ArrayIndexOutOfBoundsException.
            md = digest.digest(IoUtils.encode(names[n]));
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }

        // set version
        md[6] &= 0x0f;  /* clear version        */
        md[6] |= 0x30;  /* set to version 3     */

        // sets variant
        md[8] &= 0x3f;  /* clear variant        */
        md[8] |= 0x80;  /* set to IETF variant  */
        return md;
    }


    /**
     * Returns rather than throws, so each caller writes "throw malformedError(...)" and the
     * compiler sees the branch end.
     */
    static private final NumberFormatException malformedError(String val) {
        return new NumberFormatException("Malformed UUID: " + val);
    }



    /**
     * Fills {@code bytes} with random bytes from a cryptographically strong
     * random number generator and marks them as a version 4 UUID.
     *
     * @param bytes the 16 byte array to fill with random bytes.
     * @throws NullPointerException if {@code bytes} is {@code null}.
     * @throws IllegalArgumentException if {@code bytes} is not 16 bytes long.
     */
    public static void fillRandomBytes(byte[] bytes) {
        // The length is checked before any random bytes are drawn, so a wrong-size array is left
        // untouched.
        if (bytes.length != 16) {
            throw new IllegalArgumentException();
        }
        random.nextBytes(bytes);
        bytes[6] &= 0x0f; /* clear version        */
        // Version 4 goes in the high nibble of byte 6. With the two variant bits fixed, 122 of the
        // 128 bits stay random.
        bytes[6] |= 0x40; /* set to version 4     */
        bytes[8] &= 0x3f; /* clear variant        */
        bytes[8] |= 0x80; /* set to IETF variant  */
    }

    /**
     * Creates a {@code ResourceUtils} from the string standard representation as
     * described in the {@link #toString} method.
     *
     * @param name A string that specifies a {@code ResourceUtils}.
     * @return A {@code ResourceUtils} with the specified value.
     * @throws NumberFormatException  If name does not conform to the
     *             string representation as described in {@link #toString}.
     */
    public static ResourceUtils fromString(String name) {
        // Requires exactly 36 chars: hex digits in either case, with hyphens accepted only at
        // indexes 8, 13, 18 and 23.
        char[] ch = name.toCharArray();
        if (ch.length != 36) {
            throw malformedError(name);
        }
        byte[] bytes = new byte[16];

        for(int i = 0, j = 0, c, n; i < ch.length;) {
            if ((c = ch[i++]) == '-') {
                // i has already been advanced past the hyphen, so 9, 14, 19 and 24 test slots 8,
                // 13, 18 and 23.
                if (i == 9 || i == 14 || i == 19 || i == 24) { // must be {8,13,18,23}
                    continue;
                } else {
                    throw malformedError(name);
                }
            }
            switch (c) {
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    n = c - 0x30;
                    break;
                case 'a': case 'A': case 'b': case 'B': case 'c': case 'C':
                case 'd': case 'D': case 'e': case 'E': case 'f': case 'F':
                    // e.g. 'C' (0x43) | 0x20 gives 'c' (0x63), and 0x63 - 0x57 = 12.
                    n = (c | 0x20) - 0x57; // toLower then 'a' maps to 0x0A
                    break;
                default:
                    throw malformedError(name);
            }
            // An even digit count j assigns the high nibble and so resets the byte; an odd j ORs
            // in the low nibble. The fresh array therefore needs no clearing, e.g. "3f" -> 0x30 ->
            // 0x3f.
            if (j >= 32) {
                throw malformedError(name);
            }
            if (j % 2 != 0) { // low nibble
                bytes[j / 2] |= n & 0x0F;
            } else { // high nibble
                bytes[j / 2] = (byte) (n << 4 & 0xF0);
            }
            j++;
        }
        // Digits fill bytes in reading order, the first pair becoming byte 0.
        return new ResourceUtils(bytes);
    }

    public static ResourceUtils fromBytes(byte[] data) {
        // Same as fromBytesAt(data, 0).
        return new ResourceUtils(data, 0);
    }

    /**
     * Static factory to retrieve a type 4 (pseudo randomly generated) UUID.
     *
     * The {@code ResourceUtils} is generated using a cryptographically strong pseudo
     * random number generator.
     *
     * @return  A randomly generated {@code ResourceUtils}.
     */
    public static ResourceUtils randomUuid() {
        return new ResourceUtils(randomUuidBytes());
    }

    public static byte[] randomUuidBytes() {
        byte[] bytes = new byte[16];
        fillRandomBytes(bytes);
        return bytes;
    }

    /**
     * Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer if this object is less
     * than, equal to, or greater than the specified object.
     *
     * <p> The most significant bits are compared first, then the least
     * significant bits.
     * @param val {@code ResourceUtils} to which this {@code ResourceUtils} is to be compared
     * @return a negative value, 0 or a positive value as this {@code ResourceUtils} is less than, equal to, or greater than {@code val}
     */
    @Override
    public int compareTo(ResourceUtils val) {
        // Identity short-circuits to 0. A tie on the high half falls through to the low half.
        if (val != this) {
            int res = Long.compare(mostSigBits, val.mostSigBits);
            if(res != 0) {
                return res;
            }
            res = Long.compare(leastSigBits, val.leastSigBits);
            if(res != 0) {
                return res;
            }
        }
        return 0;
    }

    /**
     * Returns the least significant 64 bits of this UUID's 128 bit value.
     *
     * @return  The least significant 64 bits of this UUID's 128 bit value
     */
    public long getLeastSigBits() {
        return leastSigBits;
    }

    private static final char HEX_LOWER[] = "0123456789abcdef".toCharArray();
    private static final char HEX_UPPER[] = "0123456789ABCDEF".toCharArray();

    /**
     * Returns a string representation of the {@code ResourceUtils} in uppercase or lowercase hexadecimal digits
     * corresponding to the initial boolean parameter.
     *
     * @param uppercase a boolean value to control the case of output digits
     * @return a string representation of this {@code ResourceUtils}
     */
    public String toStringWithCase(boolean uppercase) {
        // Output is 36 chars with hyphens preset at 8, 13, 18 and 23. The loop steps over a slot
        // that already holds one.
        char[] table = (uppercase) ? HEX_UPPER : HEX_LOWER;
        byte[] bytes = toBytes();
        char[] digits = new char[36];
        digits[8] = '-';
        digits[13] = '-';
        digits[18] = '-';
        digits[23] = '-';
        // Digit slots still hold char 0 when first reached, so only preset hyphens are non-zero.
        // Bytes 0-3 fill slots 0-7, and byte 4 skips slot 8 and fills 9 and 10.
        for(int i = 0, j = 0, b; j < bytes.length;) {
            b = bytes[j++] & 0xFF;
            // skip a preset hyphen
            if(digits[i] != 0) {
                i++;
            }
            // High nibble first, e.g. b = 0xA7 gives "a7" in lowercase.
            digits[i++] = table[b >>> 4];
            digits[i++] = table[b & 0x0F];
        }
        return new String(digits);
    }

    /**
     * Returns a string representation of the {@code ResourceUtils} in lowercase hexadecimal digits.
     *
     * @return  a string representation of this {@code ResourceUtils}
     */
    @Override
    public String toString() {
        return toStringWithCase( false);
    }
    /**
     * Writes the 16 bytes of this value to {@code data} from {@code offset} to ({@code offset+16}).
     *
     * @param data           data to write to.
     * @param offset         start position of data to write to.
     */
    public void writeBytesAt(byte[] data, int offset) {
        // Needs offset+16 bytes of room. Writes the layout that fromBytesAt reads back.
        ByteDecoder.writeLong(mostSigBits, data, offset);
        ByteDecoder.writeLong(leastSigBits, data, offset + 8);
    }

    /**
     * Returns the most significant 64 bits of this resourceUtils.
     *
     * @return  The most significant 64 bits of this resourceUtils's 128 bit value
     */
    public long getMostSigBits() {
        return mostSigBits;
    }

    /**
     * Returns the 16 bytes of this {@code ResourceUtils} encoded as a string.
     *
     * @return  an encoded string representation of this {@code ResourceUtils}
     */
    public String toHexDigits() {
        // Output comes from Utf8Codec.encodeBase64Url over all 16 bytes, not from the hex tables.
        return Utf8Codec.encodeBase64Url(toBytes(), 0, 16);
    }

    /**
     * Returns fixed size bytes representation of the {@code ResourceUtils}.
     *
     * @return  fixed size byte array representation of this {@code ResourceUtils}
     */
    public byte[] toBytes() {
        // A new array on each call, so callers may change it without affecting this value.
        byte[] data = new byte[16];
        ByteDecoder.writeLong(mostSigBits, data, 0);
        ByteDecoder.writeLong(leastSigBits, data, 8);
        return data;
    }

    /**
     * Returns {@code true} if and only if the argument is not {@code null},
     * is a {@code ResourceUtils} object and contains the
     * same value (bit for bit), as this {@code ResourceUtils}.
     *
     * @param  val The object to be compared
     *
     * @return  {@code true} if the objects are the same;
     *          {@code false} otherwise
     */
    @Override
    public boolean equals(Object val) {
        if (val == this) {
            return true;
        }
        // instanceof is false for null, so null yields false.
        if (!(val instanceof ResourceUtils)) {
            return false;
        }
        ResourceUtils id = (ResourceUtils) val;
        return (id.mostSigBits == this.mostSigBits
                && id.leastSigBits == this.leastSigBits);
    }

    /**
     * Returns a hash code for this {@code ResourceUtils}.
     *
     * @return  A hash code value for this {@code ResourceUtils}
     */
    @Override
    public int hashCode() {
        // 0 means not yet computed, so a value whose hash is 0 recomputes on each call with the
        // same result. Concurrent callers may each compute it and all get the same number.
        int h = hash;
        if (h != 0) {
            return h;
        }
        // Folds 128 bits to 32: XOR the halves, then XOR the upper and lower 32 bits, e.g. most=1,
        // least=0 gives 1.
        long hilo = mostSigBits ^ leastSigBits;
        return hash = ((int)(hilo >>> 32)) ^ (int) hilo;
    }

    /**
     * Not serialized; it starts at 0 after deserialization and is recomputed on demand.
     */
    private transient int hash;
}
