// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (3.0.x API): the data of a BarChart and the
// width of its bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    /** Each set must be a BarDataSet, the one kind of IBarDataSet. */
    public BarData(List<IBarDataSet> dataSets) {
        for (IBarDataSet set : dataSets) this.dataSets.add((BarDataSet) set);
    }

    /** The width of a bar in x units (1 = the distance between two whole x values). */
    public void setBarWidth(float width) {
        barWidth = width;
        for (BarDataSet set : dataSets) set.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
