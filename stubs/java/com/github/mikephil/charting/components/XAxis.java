// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (3.0.x API): the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /** Labels below the chart area. */
        BOTTOM,
        /** Labels inside the chart area, along its bottom. */
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels are always kept inside the view: the first and last are moved in rather than clipped. */
    public void setAvoidFirstLastClipping(boolean avoid) {
    }
}
