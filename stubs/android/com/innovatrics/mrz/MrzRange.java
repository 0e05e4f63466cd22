/*
 * Stand-in for com.innovatrics.mrz's MrzRange, which cannot be had: the characters from column to
 * columnTo (exclusive) of one MRZ row, counted from 0.
 */
package com.innovatrics.mrz;

public class MrzRange {
    final int column;
    final int columnTo;
    final int row;

    public MrzRange(int column, int columnTo, int row) {
        this.column = column;
        this.columnTo = columnTo;
        this.row = row;
    }
}
