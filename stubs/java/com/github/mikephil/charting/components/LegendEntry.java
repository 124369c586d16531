// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LegendEntry (3.0.x API): one legend line, a
// coloured form and a label.
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry() {
    }

    LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
