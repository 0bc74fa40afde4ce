/*
 * A square matrix of floats kept in one flat array, row after row, so the entry at (row, col) sits
 * at row*size + col. It can be built empty from an edge length, or from an array whose length is a
 * perfect square, either copied or shared. multiplyVector computes the matrix times one column
 * vector. multiplyVectorPair does the same for two columns in a single pass.
 */
package app.path.smoothing;

/**
 * Square matrix of floats, stored row by row.
 */

public class BandSolver {

    /**
     * Edge length of the matrix; values always holds size*size entries.
     */
    private final int size;
    private final float[] values;


    public BandSolver (int size)
    {
    	this.size = size;

        values = new float[size*size];
    }

    public BandSolver (float[] vals, boolean copyArray)
    {
        // Example: length 4 gives root 2.0 and size 2, while length 5 gives about 2.236, which
        // truncates to 2, so the check fails and it throws.
        float root = (float) Math.sqrt(vals.length);
        int matrixRoot = (int) root;
        if (matrixRoot != root)
            throw new IllegalArgumentException("vals.length not a perfect square");
        this.size = matrixRoot;
        // Without a copy the caller's array is shared, so later writes through either side show in
        // both.
        this.values = copyArray ? vals.clone() : vals;
    }

    public float getValue(int row, int col)
    {
        // Example: with size 2, (1, 0) maps to index 2. Only the flat array's bounds are checked,
        // not row and col on their own.
        return values[row*size + col];
    }

    public int getSize()
    {
    	return size;
    }

    public void setValue (int row, int col, float value)
    {
        values[row*size + col] = value;
    }

    public void multiplyVector (float[] column, float[] result)
    {
        // Both arrays must have exactly size entries, and result is overwritten row by row.
        if ((size != column.length) || (size != result.length)) {
            throw new IllegalArgumentException(
            	"Column or result length does not match dimensions");
        }
        int row;
        int index;
        int column_index = 0;
        float val1;
        float[] localValues = this.values;
        float[] localColumn = column;
        // index marks the start of the current row; column_index walks across it and is reset
        // after each row, so result[row] is the sum of that row's entries times column.
        for (row = 0, index = 0; row < size; ++row) {
            val1 = 0.0f;
            for (int i = 0; i < size; ++i) {
                val1 += localColumn[i] * localValues[index + column_index];
                column_index++;
            }
            result[row] = val1;
            index += size;
            column_index = 0;
        }
    }

    public void multiplyVectorPair (float[] column1, float[] column2,
                                    float[] result1, float[] result2)
    {
        if ((size != column1.length) || (size != column2.length) ||
            (size != result1.length) || (size != result2.length))
        {
            throw new IllegalArgumentException(
                "Column or result length does not match dimensions");
        }
        int row;
        int index;
        int column_index = 0;
        float val1;
        float val2;
        float value;
        float[] localValues = this.values;
        float[] localColumn1 = column1;
        float[] localColumn2 = column2;
        for (row = 0, index = 0; row < size; ++row) {
            val1 = 0.0f; val2 = 0.0f;
            for (int i = 0; i < size; ++i) {
                // Each matrix entry is read once and used for both products.
                value = localValues[index + column_index];
                val1 += localColumn1[i] * value;
                val2 += localColumn2[i] * value;
                column_index++;
            }
            result1[row] = val1;
            result2[row] = val2;
            index += size;
            column_index = 0;
        }
    }
}
