// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (3.0.x API): the type
// line data sets are listed under. LineDataSet is its one implementation, and LineData takes only those.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
