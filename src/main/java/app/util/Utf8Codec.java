package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Text forms of bytes: lower- and upper-case hex, standard and URL-safe base64, and a digest of a
 * string. UTF-8 itself is in IoUtils.
 */
public final class Utf8Codec {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    private Utf8Codec() {
    }

    private static String hex(byte[] data, char[] digits) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // data[i] is sign-extended before the shift, so & 15 keeps just the high nibble:
            // (byte) 0xAB gives 10, 'a'.
            out[2 * i] = digits[data[i] >>> 4 & 15];
            out[2 * i + 1] = digits[data[i] & 15];
        }
        return new String(out);
    }

    /** Lower-case hex, two digits a byte. */
    public static String toText(byte[] data) {
        return hex(data, LOWER);
    }

    public static String encodeHexUpper(byte[] data) {
        return hex(data, UPPER);
    }

    /** The inverse of toText; either case is read. */
    public static byte[] decodeHex(String text) {
        // Checked before any output, so an odd length never yields a partial array.
        if ((text.length() & 1) != 0) {
            throw new IllegalArgumentException("odd hex length: " + text);
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + text);
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /** An XML id for the bytes: a letter, so that the id never starts with a digit, then hex. */
    public static String encodeId(byte[] id) {
        return "i" + toText(id);
    }

    /** Length of the standard (padded) base64 text of len bytes. */
    public static int base64Length(int len) {
        // Rounded up to a multiple of 4: 4 bytes take 8 chars, 0 bytes take 0.
        return (len + 2) / 3 * 4;
    }

    public static String encodeBase64(byte[] src, int off, int len) {
        return Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(src, off, off + len));
    }

    /** Writes the standard base64 of src[off, off+len) into dst from dstOff. */
    public static void encodeBase64(byte[] src, int off, int len, byte[] dst, int dstOff) {
        byte[] text = Base64.getEncoder().encode(java.util.Arrays.copyOfRange(src, off, off + len));
        // dst needs base64Length(len) bytes from dstOff.
        System.arraycopy(text, 0, dst, dstOff, text.length);
    }

    public static void encodeBase64(byte[] src, int off, int len, char[] dst, int dstOff) {
        byte[] text = Base64.getEncoder().encode(java.util.Arrays.copyOfRange(src, off, off + len));
        for (int i = 0; i < text.length; i++) {
            // Base64 output is ASCII, so each byte maps to the same char.
            dst[dstOff + i] = (char) text[i];
        }
    }

    public static byte[] decodeBase64(CharSequence text) {
        return Base64.getDecoder().decode(text.toString());
    }

    /** Length of the bytes the standard base64 text decodes to. */
    public static int decodedLength(CharSequence text) {
        int len = text.length();
        int pad = 0;
        // Only up to two trailing '=' count as padding.
        while (pad < 2 && len - pad > 0 && text.charAt(len - pad - 1) == '=') {
            pad++;
        }
        // Works for unpadded text too: "QUI" and "QUI=" both give 2, "QUJD" gives 3.
        return len / 4 * 3 + (len % 4 == 0 ? 0 : len % 4 - 1) - pad;
    }

    /** Decodes the base64 text[start, end) into dst from dstOff. */
    public static void decodeBase64(CharSequence text, int start, int end, byte[] dst, int dstOff) {
        byte[] data = decodeBase64(text.subSequence(start, end));
        System.arraycopy(data, 0, dst, dstOff, data.length);
    }

    public static String encodeBase64Url(byte[] data) {
        return encodeBase64Url(data, 0, data.length);
    }

    public static String encodeBase64Url(byte[] data, int off, int len) {
        // The URL-safe alphabet uses - and _ in place of + and /; padding is still written.
        return Base64.getUrlEncoder().encodeToString(java.util.Arrays.copyOfRange(data, off, off + len));
    }

    /** SHA-1 of the UTF-8 bytes of text. */
    public static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(IoUtils.encode(text));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected.
            throw new RuntimeException(e);
        }
    }
}
