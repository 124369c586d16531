// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (3.0.x API): the chart's
// description label. Callers set no text, so there is nothing to draw; it only carries the enabled flag.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
