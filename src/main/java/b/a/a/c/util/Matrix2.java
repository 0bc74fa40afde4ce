/*
 * Square N-by-N float matrix stored row by row in one flat array, with element access and
 * multiplication by one or two column vectors.
 */
package b.a.a.c.util;

public class Matrix2 {
    private final int size;
    private final float[] values;

    public Matrix2(int n) {
        size = n;
        values = new float[n * n];
    }

    /**
     * Construct NxN matrix
     * @param values flat array of float values
     * @param clone if true values array is cloned else values array is set to the internal buffer
     */
    public Matrix2(float[] values, boolean clone) {
        // A length of 9 gives root 3 and size 3; a length of 8 gives root about 2.83, which
        // truncates to 2, does not match, and throws.
        float root = (float) Math.sqrt(values.length);
        int n = (int) root;
        if (n != root) {
            throw new IllegalArgumentException("vals.length not a perfect square");
        }

        size = n;
        this.values = clone ? values.clone() : values;
    }

    /**
     * Row-major index; in a 3-by-3 matrix get(1, 2) reads values[5]; indexes are not checked
     * against size.
     */
    public float get(int y, int x) {
        return values[y * size + x];
    }

    public void set(int y, int x, float value) {
        values[y * size + x] = value;
    }

    public int getSize() {
        return size;
    }

    public void multiplyVector(float[] col, float[] result) {
        int n = size;
        // Single & evaluates both tests; result should be a different array from col, since each
        // row sum is written while later rows still read col.
        if (!(n == col.length & n == result.length)) {
            throw new IllegalArgumentException("Column or result length does not match dimensions");
        }

        float[] values = this.values;
        int rowStart = 0;

        for (int y = 0; y < n; ++y) {
            float sum = 0;
            for (int x = 0; x < n; ++x) {
                sum += col[x] * values[rowStart + x];
            }

            result[y] = sum;
            rowStart += n;
        }
    }

    /**
     * One pass over the matrix serves both vectors, each matrix entry read once for both sums; the
     * same length and aliasing rules apply.
     */
    public void multiplyVectorPair(float[] col1, float[] col2, float[] result1, float[] result2) {
        int n = size;
        if (!(n == col1.length & n == col2.length & n == result1.length & n == result2.length)) {
            throw new IllegalArgumentException("Column or result length does not match dimensions");
        }

        float[] values = this.values;
        int rowStart = 0;

        for (int y = 0; y < n; ++y) {
            float sum1 = 0;
            float sum2 = 0;

            for (int x = 0; x < n; ++x) {
                float v = values[rowStart + x];

                sum1 += col1[x] * v;
                sum2 += col2[x] * v;
            }

            result1[y] = sum1;
            result2[y] = sum2;
            rowStart += n;
        }
    }
}
