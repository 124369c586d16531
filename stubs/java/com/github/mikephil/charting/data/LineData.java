// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (3.0.x API): the data of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    /** Each set must be a LineDataSet, the one kind of ILineDataSet. */
    public LineData(List<ILineDataSet> dataSets) {
        for (ILineDataSet set : dataSets) this.dataSets.add((LineDataSet) set);
    }
}
