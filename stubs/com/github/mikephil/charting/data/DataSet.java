// Stand-in for the chart library's DataSet (the library is not served here): labelled entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class DataSet {
    private final ArrayList<Entry> yVals;

    public DataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }
}
