/*
 * Holds a dense matrix of doubles as a row-major array together with its height and width. It
 * offers product, difference and transpose, and, for 2x2 matrices only, determinant and inverse.
 * Each arithmetic method builds a new Mat through the sized constructor and fills it with set,
 * leaving both operands unchanged. The three fields round-trip through objectToMap and
 * initObjectFromMap under the keys height, width and mat, and equals and hashCode use all three.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * utility functions for matrix manipulations.
 * inversion and determinant support only matrices of size 2X2.
 */

public class Mat implements IMappable {
    protected static final String HEIGHT = "height";
    protected static final String WIDTH = "width";
    protected static final String MAT = "mat";

    /**
     * Indexed as mat[row][col], with height rows and width columns.
     */
    protected double[][] mat;
    protected int width;
    protected int height;

    public Mat() {
    }

    public Mat (Mat toCopy)
    {
        this.width = toCopy.width;
        this.height = toCopy.height;
        // The copy shares the same array, so a set on either Mat shows in the other.
        this.mat = toCopy.mat;
    }


    public  Mat(int height , int widght)
    {
        this.height = height;
        this.width = widght;
        int[] dimensions = {height, widght};
        // Creates a zero-filled double[height][widght]; a negative size throws
        // NegativeArraySizeException.
        this.mat = (double[][]) Array.newInstance(double.class, dimensions);
    }

    public void set(int row, int col, double val) {this.mat[row][col] = val; }

    public double get (int row, int col) {return this.mat[row][col];}

    /**
     * colLength reports width and rowLength reports height; times and minus check their operands
     * with these.
     */
    public int colLength () {return this.width;}
    public int rowLength ()  {return this.height;}


    public Mat times(final Mat B)
    {
        double sum = 0.0;
        final int height = this.height;
        final int width  = this.width;
        final int BCol = B.colLength();

        {
            final int innerDim = B.rowLength();
            // This matrix is height x width, so B must have width rows; for example, a 2x3 times a
            // 3x1 gives a 2x1 result.
            if (innerDim != width) {
                throw new IllegalArgumentException("Matrix inner dimensions must agree.");
            }
        }


        final Mat C = new Mat(height,BCol);

        for (int i=0; i < height ; i++)
        {
            for (int j =0; j<BCol;j++)
            {
                for (int k = 0 ; k< width; k++)
                    sum+= this.mat[i][k] * B.get(k,j);

                C.set(i,j,sum);
                // Reset so that each cell of C starts its dot product from zero.
                sum=0.0;
            }
        }

        return C;
    }


    public Mat minus(Mat other) {
        // Both matrices must have the same height and width; each cell of the result is this minus
        // other.
        if (other.colLength() != this.width || other.rowLength() != this.height)
            throw new IllegalArgumentException("Matrix dimensions must agree.");

        final int height = this.height;
        final int width  = this.width;
        Mat result = new Mat(height,width);


        for (int i=0; i < height ; i++)
        {
            for (int j =0; j<width;j++)
                result.set(i,j,this.mat[i][j] - other.get(i,j));
        }
        return result;


    }


    public Mat inv() {
        if (this.width != 2 || this.height != 2)
            throw new IllegalArgumentException("Matrix has to be of size 2X2.");

        final int height = this.height;
        final int width  = this.width;

        double det = this.det();

        // Only an exact zero is rejected; a tiny nonzero determinant is still divided through.
        if (det == 0)
            throw new IllegalArgumentException("Matrix is not invertible");

        Mat result = new Mat(height,width);
        // Divides the swapped and negated entries by det: [[4,7],[2,6]] has det 10 and inverse
        // [[0.6,-0.7],[-0.2,0.4]].
        result.set(0,0,this.mat[1][1]/det);
        result.set(0,1,-this.mat[0][1]/det);
        result.set(1,0,-this.mat[1][0]/det);
        result.set(1,1,this.mat[0][0]/det);

        return result;
    }
    public double det() {
        if (this.width != 2 || this.height != 2)
            throw new IllegalArgumentException("Matrix has to be of size 2X2.");

        // For [[a,b],[c,d]] this is ad minus cb, so [[4,7],[2,6]] gives 24 - 14 = 10.
        return this.mat[0][0]*this.mat[1][1] - this.mat[1][0]*this.mat[0][1];
    }

    public Mat transpose () {
        int neww = this.height;
        int newh = this.width;
        Mat result = new Mat(newh,neww);


        for (int i = 0; i<this.height; i++)
        {
            for (int j=0; j<this.width; j++)
            {
                // Element (i,j) moves to (j,i), so a 2x3 matrix yields a 3x2 one and (0,2) lands
                // at (2,0).
                result.set(j,i,this.mat[i][j]);
            }
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Dimensions are read separately from the array, each with 0 passed as the default.
        this.height = MapConversionUtils.getInt(map, HEIGHT, 0);
        this.width = MapConversionUtils.getInt(map, WIDTH, 0);
        this.mat = MapConversionUtils.getDoublePrimitive2dArray(map, MAT);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(HEIGHT, this.height);
        result.put(WIDTH, this.width);
        // The array itself goes into the map; no copy is made here.
        result.put(MAT, this.mat);

        return result;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Mat mat1 = (Mat) o;
        if (this.width == mat1.width && this.height == mat1.height)
        {
            // deepEquals compares the values row by row, so two Mats holding distinct arrays with
            // equal contents are equal.
            if (Arrays.deepEquals(this.mat,mat1.mat))
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = this.width;
        result = 31 * result + Arrays.deepHashCode(this.mat);
        result = 31 * result + this.height;
        return result;
    }
}
