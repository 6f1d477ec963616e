/*
 * Static dense-matrix helpers over flat row-major arrays, where element (i,j) of an R×C matrix
 * sits at index i*C+j. Most operations come in a double form and a String form. In the String form
 * each entry is parsed as a BigDecimal, so sums and products are exact, and the result is stored
 * back as text. Callers allocate every output array at the right size. MatInv works in place and
 * is the only routine that can report failure.
 */
package com.garrobex.coordtransf;

import java.math.BigDecimal;

public class Matrix {
    public static final double Min = 1.0E-9d;
    public static final double PI = 3.141592653589793d;
    /**
     * Pivot threshold for MatInv: if the largest remaining absolute entry is below this, the
     * matrix is treated as singular.
     */
    public static final double ZERO = 1.0E-50d;

    /**
     * Maps a sine/cosine pair to an angle over the full circle. cos>=0 gives asin(sin) in [-π/2,
     * π/2]. cos<0 with sin>=0 gives π−asin(sin) in [π/2, π]. Otherwise the result is
     * −(π+asin(sin)), in (−π, −π/2). Example: sin=−0.5, cos=−0.866 gives asin=−π/6 and a result of
     * −5π/6.
     */
    public static double CalAzimuth(double sinA, double cosA) {
        if (cosA >= 0.0d) {
            return Math.asin(sinA);
        }
        if (sinA >= 0.0d) {
            return PI - Math.asin(sinA);
        }
        return -(PI + Math.asin(sinA));
    }

    /**
     * Element-by-element sum. dbMat3 may be the same array as an input, because each index is read
     * before it is written.
     */
    public static void MatAdd(double[] dbMat1, double[] dbMat2, double[] dbMat3, int iRow, int iCol) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < iCol; j++) {
                int k = (i * iCol) + j;
                dbMat3[k] = dbMat1[k] + dbMat2[k];
            }
        }
    }

    /**
     * Gauss-Jordan inversion with full pivoting, done in place on the N×N array A. is[k] and js[k]
     * record the row and column chosen as pivot at step k, so the swaps can be undone at the end.
     * Example: for [[2,0],[0,4]], step 0 pivots on 4, swapping to [[4,0],[0,2]]. Inverting gives
     * [[0.25,0],[0,0.5]], and the final unswap yields [[0.5,0],[0,0.25]].
     */
    public static boolean MatInv(double[] A, int N) {
        int[] is = new int[N];
        int[] js = new int[N];
        int k = 0;
        while (k <= N - 1) {
            int l = 0;
            double d = 0.0d;
            // Searches the remaining lower-right submatrix for the largest absolute entry. d
            // starts at 0, so an all-zero remainder fails the ZERO test below.
            for (int i = k; i <= N - 1; i++) {
                for (int j = k; j <= N - 1; j++) {
                    double f = Math.abs(A[(i * N) + j]);
                    if (f > d) {
                        d = f;
                        is[k] = i;
                        js[k] = j;
                    }
                }
            }
            // On failure A is left partly transformed, so its contents must not be used.
            if (d < ZERO) {
                return false;
            }
            if (is[k] != k) {
                for (int j = 0; j <= N - 1; j++) {
                    int i = (k * N) + j;
                    l = (is[k] * N) + j;
                    double f = A[i];
                    A[i] = A[l];
                    A[l] = f;
                }
            }
            if (js[k] != k) {
                for (int i = 0; i <= N - 1; i++) {
                    int j = (i * N) + k;
                    l = (i * N) + js[k];
                    double f = A[j];
                    A[j] = A[l];
                    A[l] = f;
                }
            }
            // i is the start of row k. The pivot is replaced by its reciprocal, and the rest of
            // row k is scaled by that reciprocal.
            int i = k * N;
            A[i + k] = 1.0d / A[i + k];
            for (int j = 0; j <= N - 1; j++) {
                if (j != k) {
                    A[i + j] = A[i + j] * A[i + k];
                }
            }
            // Eliminates column k from every other row. Column-k entries are skipped here because
            // they still hold the old values needed as multipliers; the next loop then negates and
            // scales them.
            for (int i2 = 0; i2 <= N - 1; i2++) {
                if (i2 != k) {
                    for (int j2 = 0; j2 <= N - 1; j2++) {
                        if (j2 != k) {
                            int j3 = (i2 * N) + j2;
                            A[j3] = A[j3] - (A[(i2 * N) + k] * A[i + j2]);
                        }
                    }
                }
            }
            for (int i3 = 0; i3 <= N - 1; i3++) {
                if (i3 != k) {
                    int j = (i3 * N) + k;
                    A[j] = (-A[j]) * A[i + k];
                }
            }
            k++;
        }
        // Undoes the pivoting in reverse step order with the roles exchanged. A column swap made
        // during elimination becomes a row swap of the inverse, and a row swap becomes a column
        // swap.
        for (int k2 = N - 1; k2 >= 0; k2--) {
            if (js[k2] != k2) {
                for (int j2 = 0; j2 <= N - 1; j2++) {
                    int i4 = (js[k2] * N) + j2;
                    int l2 = (k2 * N) + j2;
                    double d2 = A[i4];
                    A[i4] = A[l2];
                    A[l2] = d2;
                }
            }
            if (is[k2] != k2) {
                for (int j3 = 0; j3 <= N - 1; j3++) {
                    int i5 = (j3 * N) + is[k2];
                    int l3 = (j3 * N) + k2;
                    double d3 = A[i5];
                    A[i5] = A[l3];
                    A[l3] = d3;
                }
            }
        }
        return true;
    }

    /**
     * C (M×N2) = A (M×N) · B (N×N2). dC must be a separate array from A and B, because each output
     * entry is zeroed before its sum is accumulated.
     */
    public static void MatMul(double[] A, double[] B, int M, int N, int N2, double[] dC) {
        for (int i = 0; i <= M - 1; i++) {
            for (int j = 0; j <= N2 - 1; j++) {
                int k2 = (i * N2) + j;
                dC[k2] = 0.0d;
                for (int k = 0; k <= N - 1; k++) {
                    dC[k2] = dC[k2] + (A[(i * N) + k] * B[(k * N2) + j]);
                }
            }
        }
    }

    /**
     * Same product shape as the double MatProd, but accumulated exactly in BigDecimal. Every entry
     * must be a decimal string; Double.toString output parses, except for NaN and Infinity, which
     * make BigDecimal throw NumberFormatException.
     */
    public static void MatProd(String[] dbMat1, String[] dbMat2, int iRow, int iCol, int nCommon, String[] dbMat3) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < nCommon; j++) {
                int k2 = (i * nCommon) + j;
                dbMat3[k2] = "0.0";
                for (int k = 0; k < iCol; k++) {
                    BigDecimal a = new BigDecimal(dbMat1[(i * iCol) + k]);
                    BigDecimal b = new BigDecimal(dbMat2[(k * nCommon) + j]);
                    String res = new BigDecimal(dbMat3[k2]).add(a.multiply(b)).toString();
                    dbMat3[k2] = res;
                }
            }
        }
    }

    /**
     * Transposes the M×N array A into the N×M array B. Example: A=[1,2,3,4,5,6] with M=2, N=3
     * gives B=[1,4,2,5,3,6].
     */
    public static void MatReversal(String[] A, String[] B, int M, int N) {
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                B[(i * M) + j] = A[(j * N) + i];
            }
        }
    }

    public static void MatSubtract(double[] dbMat1, double[] dbMat2, double[] dbMat3, int iRow, int iCol) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < iCol; j++) {
                int k = (i * iCol) + j;
                dbMat3[k] = dbMat1[k] - dbMat2[k];
            }
        }
    }

    /**
     * Same transpose as MatReversal, with the output array as the last argument.
     */
    public static void MatTranspose(String[] A, int M, int N, String[] B) {
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                B[(i * M) + j] = A[(j * N) + i];
            }
        }
    }

    /**
     * Exact element-by-element sum; the result strings come from BigDecimal.toString and may use
     * exponent notation, which BigDecimal parses back.
     */
    public static void MatAdd(String[] dbMat1, String[] dbMat2, String[] dbMat3, int iRow, int iCol) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < iCol; j++) {
                int k = (i * iCol) + j;
                String res = new BigDecimal(dbMat1[k]).add(new BigDecimal(dbMat2[k])).toString();
                dbMat3[k] = res;
            }
        }
    }

    public static void MatReversal(double[] A, double[] B, int M, int N) {
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                B[(i * M) + j] = A[(j * N) + i];
            }
        }
    }

    public static void MatSubtract(String[] dbMat1, String[] dbMat2, String[] dbMat3, int iRow, int iCol) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < iCol; j++) {
                int k = (i * iCol) + j;
                String res = new BigDecimal(dbMat1[k]).subtract(new BigDecimal(dbMat2[k])).toString();
                dbMat3[k] = res;
            }
        }
    }

    public static void MatTranspose(double[] A, int M, int N, double[] B) {
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                B[(i * M) + j] = A[(j * N) + i];
            }
        }
    }

    public static void MatMul(String[] A, String[] B, int M, int N, int N2, String[] dC) {
        for (int i = 0; i <= M - 1; i++) {
            for (int j = 0; j <= N2 - 1; j++) {
                int k2 = (i * N2) + j;
                dC[k2] = "0.0";
                for (int k = 0; k <= N - 1; k++) {
                    BigDecimal a = new BigDecimal(A[(i * N) + k]);
                    BigDecimal b = new BigDecimal(B[(k * N2) + j]);
                    String res = new BigDecimal(dC[k2]).add(a.multiply(b)).toString();
                    dC[k2] = res;
                }
            }
        }
    }

    /**
     * Same arithmetic as the double MatMul under different parameter names; dbMat3 must not share
     * an array with either input.
     */
    public static void MatProd(double[] dbMat1, double[] dbMat2, int iRow, int iCol, int nCommon, double[] dbMat3) {
        for (int i = 0; i < iRow; i++) {
            for (int j = 0; j < nCommon; j++) {
                int k2 = (i * nCommon) + j;
                dbMat3[k2] = 0.0d;
                for (int k = 0; k < iCol; k++) {
                    dbMat3[k2] = dbMat3[k2] + (dbMat1[(i * iCol) + k] * dbMat2[(k * nCommon) + j]);
                }
            }
        }
    }
}
