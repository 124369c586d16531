// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IBarDataSet (3.0.x API): the type bar
// data sets are listed under. BarDataSet is its one implementation, and BarData takes only those.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
