package fragments.charts;

import fragments.BaseFragment;

/**
 * Parent of the device vitals charts; its TYPE_ keys name the chart a VitalsChartFragment shows.
 */
public class ChartsParentFragment extends BaseFragment {

    public static final String TYPE_HEARTRATE = "heartrate";
    public static final String TYPE_GLUCOSE = "glucose";
    public static final String TYPE_OXYGEN = "oxygen";
    public static final String TYPE_WEIGHT = "weight";
    public static final String TYPE_SLEEPS = "sleeps";
}
