// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (3.0.x API): the data of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    /**
     * Each set must be a LineDataSet, the one kind of ILineDataSet. The list is kept, not copied, as the library keeps
     * it: the growth chart adds a child's readings to it after making the data.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public LineData(List<ILineDataSet> dataSets) {
        super((List) dataSets);
    }
}
