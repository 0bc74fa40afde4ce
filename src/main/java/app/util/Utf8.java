package app.util;

public final class Utf8 {

    public final static int MIN_HIGH_SURROGATE = 0xD800;

    public final static int MAX_HIGH_SURROGATE = 0xDBFF;

    public final static int MIN_LOW_SURROGATE = 0xDC00;

    public final static int MAX_LOW_SURROGATE = 0xDFFF;

    /**
     * Replacement character. Value is {@value}.
     */
    public final static int REPLACEMENT_CHAR = 0xFFFD;

    /**
     * chars is valid from 0 to length-1. indices maps byte offsets to char offsets for decodeUtf8,
     * with -1 marking continuation bytes.
     */
    public final static class CharBuf {
        public char[] chars = new char[10];
        public int[] indices = new int[10];
        public int length;

        /**
         * Set the length of the buffer and make sure it has enough capacity.
         * But the char array might have larger capacity than the result length.
         * The valid chars is located from 0 to {@code length-1}
         *
         * @param length The length of valid chars.
         */
        public void setLength(int length) {
            final char[] chars = this.chars;
            if (chars.length < length) {
                // Grows to 1.5 times the requested length, e.g. 20 -> 30. Only the old length
                // chars are copied over.
                double l = length;
                l *= 1.5;
                int len = (int) l;
                char[] newChars = new char[len];
                System.arraycopy(chars, 0, newChars, 0, this.length);
                this.chars = newChars;
            }
            this.length = length;
        }

        public void copyFrom(CharBuf that) {
            this.setLength(that.length);// make sure it has enough capacity
            System.arraycopy(that.chars, 0, this.chars, 0, this.length);
        }
    }

    public final static class ByteBuf {
        public byte[] bytes;
        public int length;

        public ByteBuf(int length) {
            this.bytes = new byte[length];
        }

        /**
         * Set the length of the buffer and make sure it has enough capacity.
         * But the byte array might have larger capacity than the result length.
         * The valid bytes are located from 0 to {@code length-1}
         *
         * @param length The length of valid bytes.
         */
        public void setLength(int length) {
            final byte[] chars = this.bytes;
            if (chars.length < length) {
                double l = length;
                l *= 1.5;
                int len = (int) l;
                byte[] newChars = new byte[len];
                System.arraycopy(chars, 0, newChars, 0, this.length);
                this.bytes = newChars;
            }
            this.length = length;
        }
    }

    /**
     * Writes from index 0 of buf.bytes and sets buf.length to the byte count. A lone or unpaired
     * surrogate becomes EF BF BD (U+FFFD).
     */
    public static void encodeUtf8(String msg, int srcPos, int srcLen, ByteBuf buf) {
        final int srcEnd = srcPos + srcLen;
        byte[] dst = buf.bytes;// result buf
        int dstPos = 0;
        char c;
        for (; srcPos < srcEnd; srcPos++) {
            c = msg.charAt(srcPos);
            // make sure the byte array has enough capacity.
            {
                final int dstLen = dst.length;
                // One char writes at most 4 bytes, so checking for 4 free bytes before each char
                // keeps every write in bounds.
                if (dstPos + 4 > dstLen) {
                    final byte[] tmp = new byte[Math.max(dstLen * 2, dstPos + 4)];
                    System.arraycopy(dst, 0, tmp, 0, dstPos);
                    buf.bytes = dst = tmp;
                }
            }
            // write to byte array
            if (c < 0x80) {// 0xxx xxxx
                dst[dstPos++] = (byte) c;
            } else if (c < 0x800) {// 110x xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xC0 | (c >> 6));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else if (c < MIN_HIGH_SURROGATE || c > MAX_LOW_SURROGATE) {
                // 1110 xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xE0 | (c >> 12));
                dst[dstPos++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else if (c >= MIN_LOW_SURROGATE || srcPos >= srcEnd - 1) {
                dst[dstPos++] = (byte) 0xEF;
                dst[dstPos++] = (byte) 0xBF;
                dst[dstPos++] = (byte) 0xBD;
            } else {
                // Reads ahead one char. If it is not a low surrogate it is put back and encoded on
                // its own in the next step.
                char d = msg.charAt(++srcPos);
                if (d < MIN_LOW_SURROGATE || d > MAX_LOW_SURROGATE) {
                    dst[dstPos++] = (byte) 0xEF;
                    dst[dstPos++] = (byte) 0xBF;
                    dst[dstPos++] = (byte) 0xBD;
                    srcPos--;// because we've read one extra char
                    continue;
                }
                // c - 0xd7c0 equals (c - 0xD800) + 0x40, which adds 0x10000 once shifted by 10.
                // e.g. D83D DE00: 0x7D << 10 = 0x1F400, | 0x200 = 0x1F600.
                final int cp = c - 0xd7c0 << 10 | d & 0x3ff;
                // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xF0 | cp >> 18);
                dst[dstPos++] = (byte) (0x80 | cp >> 12 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp >> 6 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp & 0x3F);
            }
        }// end encoding process
        // set the length of the result byte array.
        buf.length = dstPos;
    }

    /**
     * Resumes at srcPos using indices from an earlier call over the same bytes. It walks back over
     * -1 entries to the lead byte and decodes again from there, keeping earlier chars. For a fresh
     * CharBuf every index is 0, so output starts at char 0.
     */
    public static void decodeUtf8(final byte[] src, int srcPos, int srcLength, CharBuf buf) {
        final int srcEnd = srcPos + srcLength;
        char[] result = buf.chars;
        int[] arrayIndex = buf.indices;
        // indices needs srcEnd+1 entries, because the end position is recorded at srcEnd.
        if (arrayIndex.length <= srcEnd) {
            final int[] temp = new int[srcEnd * 2];
            System.arraycopy(arrayIndex, 0, temp, 0, arrayIndex.length);
            buf.indices = arrayIndex = temp;
        }
        while (arrayIndex[srcPos] == -1) srcPos--;
        int resultPos = arrayIndex[srcPos];
        // UTF-8 never yields more chars than bytes (4 bytes give 2 chars), so srcLength chars past
        // resultPos is enough.
        if (resultPos + srcLength >= result.length) {
            final char[] temp = new char[(resultPos + srcLength) * 2];
            System.arraycopy(result, 0, temp, 0, resultPos);
            buf.chars = result = temp;
        }
        while (srcPos < srcEnd) {
            final int aByte = src[srcPos] & 0xFF;
            int codePoint = aByte;
            arrayIndex[srcPos++] = resultPos;
            // The high nibble of the lead byte picks the length. Values 8-11 match no case and are
            // stored as their own value.
            switch (aByte >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // 0xxxxxxx
                    break;
                case 12:
                case 13: {// 110x xxxx, 2 bytes
                    // e.g. C3 A9: (0x03 << 6) | 0x29 = 0xE9.
                    codePoint = (aByte & 0x1F) << 6 | src[srcPos] & 0x3F;
                    arrayIndex[srcPos++] = -1;
                    break;
                }
                case 14: { // 1110 xxxx, 3 bytes
                    codePoint = (aByte & 0xF) << 12 | (src[srcPos] & 0x3F) << 6 | (src[srcPos + 1] & 0x3F);
                    arrayIndex[srcPos++] = -1;
                    arrayIndex[srcPos++] = -1;
                    break;
                }
                case 15: { // 1111 0xxx, 4 bytes
                    codePoint = (aByte & 7) << 18 | (src[srcPos] & 0x3F) << 12 | (src[srcPos + 1] & 0x3F) << 6 | (src[srcPos + 2] & 0x3F);
                    arrayIndex[srcPos++] = -1;
                    arrayIndex[srcPos++] = -1;
                    arrayIndex[srcPos++] = -1;
                    break;
                }
            }
            // Code points above 0xFFFF are written as a UTF-16 surrogate pair of U - 0x10000
            if (codePoint > 0xFFFFL) {
                // e.g. 0x1F600 - 0x10000 = 0xF600, giving D800+0x3D = D83D and DC00+0x200 = DE00.
                codePoint -= 0x10000;
                result[resultPos++] = (char) (MIN_HIGH_SURROGATE + (codePoint >> 10));
                result[resultPos++] = (char) (MIN_LOW_SURROGATE + (codePoint & 0x3ff));
            } else {
                result[resultPos++] = (char) codePoint;
            }
        }
        // Records the char position for srcEnd, so a later call starting there continues after
        // this output.
        arrayIndex[srcPos] = resultPos;
        // set the length of the result chars.
        buf.length = resultPos;
    }

    /**
     * Encodes like encodeUtf8, but a high surrogate followed by U+FFFF also becomes U+FFFD, and
     * the U+FFFF is then encoded on its own as EF BF BF.
     */
    public static void encodeUtf8Chars(char[] src, int offset, int length, ByteBuf buf) {
        final int srcEnd = offset + length;
        byte[] dst = buf.bytes;// result buf
        int dstPos = 0;
        char c;
        for (int i = offset; i < srcEnd; ) {
            c = src[i++];
            // make sure the byte array has enough capacity.
            {
                final int dstLen = dst.length;
                if (dstPos + 4 > dstLen) {
                    final byte[] tmp = new byte[Math.max(dstLen * 2, dstPos + 4)];
                    System.arraycopy(dst, 0, tmp, 0, dstPos);
                    buf.bytes = dst = tmp;
                }
            }
            // write to byte array
            if (c < 0x80) {// 0xxx xxxx
                dst[dstPos++] = (byte) c;
            } else if (c < 0x800) {// 110x xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xC0 | (c >> 6));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else if (c < MIN_HIGH_SURROGATE || c > MAX_LOW_SURROGATE) {
                // 1110 xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xE0 | (c >> 12));
                dst[dstPos++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else {
                if (c >= MIN_LOW_SURROGATE || i >= srcEnd || src[i] == Character.MAX_VALUE) {
                    dst[dstPos++] = (byte) 0xEF;
                    dst[dstPos++] = (byte) 0xBF;
                    dst[dstPos++] = (byte) 0xBD;
                    continue;
                }
                final char d = src[i];
                if (d < MIN_LOW_SURROGATE || d > MAX_LOW_SURROGATE) {
                    dst[dstPos++] = (byte) 0xEF;
                    dst[dstPos++] = (byte) 0xBF;
                    dst[dstPos++] = (byte) 0xBD;
                    // d is not consumed, so it is encoded in the next step.
                    continue;
                }
                i++;
                final int cp = c - 0xd7c0 << 10 | d & 0x3ff;
                // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xF0 | cp >> 18);
                dst[dstPos++] = (byte) (0x80 | cp >> 12 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp >> 6 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp & 0x3F);
            }
        }// end encoding process
        // set the length of the result byte array.
        buf.length = dstPos;
    }

    /**
     * Stops at the first U+FFFF without writing it. The loop has no other exit, so src must hold
     * one at or after offset.
     */
    public static void encodeUtf8UntilSentinel(char[] src, int offset, ByteBuf buf) {
        byte[] dst = buf.bytes;// result buf
        int dstPos = 0;
        char c;
        for (int i = offset; ; ) {
            c = src[i++];
            // make sure the byte array has enough capacity.
            {
                final int dstLen = dst.length;
                if (dstPos + 4 > dstLen) {
                    final byte[] tmp = new byte[Math.max(dstLen * 2, dstPos + 4)];
                    System.arraycopy(dst, 0, tmp, 0, dstPos);
                    buf.bytes = dst = tmp;
                }
            }
            // write to byte array
            if (c < 0x80) {// 0xxx xxxx
                dst[dstPos++] = (byte) c;
            } else if (c < 0x800) {// 110x xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xC0 | (c >> 6));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else if (c < MIN_HIGH_SURROGATE || c > MAX_LOW_SURROGATE) {
                // the sentinel character ends the input
                if (c == Character.MAX_VALUE) {
                    buf.length = dstPos;
                    return;
                }
                // 1110 xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xE0 | (c >> 12));
                dst[dstPos++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                dst[dstPos++] = (byte) (0x80 | (c & 0x3f));
            } else {
                // A high surrogate just before the sentinel becomes U+FFFD, and the sentinel ends
                // the loop in the next step.
                if (c >= MIN_LOW_SURROGATE || src[i] == Character.MAX_VALUE) {
                    dst[dstPos++] = (byte) 0xEF;
                    dst[dstPos++] = (byte) 0xBF;
                    dst[dstPos++] = (byte) 0xBD;
                    continue;
                }
                final char d = src[i];
                if (d < MIN_LOW_SURROGATE || d > MAX_LOW_SURROGATE) {
                    dst[dstPos++] = (byte) 0xEF;
                    dst[dstPos++] = (byte) 0xBF;
                    dst[dstPos++] = (byte) 0xBD;
                    continue;
                }
                i++;
                final int cp = c - 0xd7c0 << 10 | d & 0x3ff;
                // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
                dst[dstPos++] = (byte) (0xF0 | cp >> 18);
                dst[dstPos++] = (byte) (0x80 | cp >> 12 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp >> 6 & 0x3F);
                dst[dstPos++] = (byte) (0x80 | cp & 0x3F);
            }
        }
    }
}
