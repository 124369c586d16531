// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (3.0.x API): one slice's value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
