/*
 * Builds MPAndroidChart line and bar charts by inflating a chart layout, adding it to the caller's
 * container, applying shared axis, legend and touch styling, and returning the empty chart for the
 * caller to fill with data. The line chart can also show a kg/lbs unit spinner. The chosen unit is
 * stored in the shared OBChartFilterModel singleton before the caller's callback fires, so the
 * callback sees the new unit. Two growth-chart helpers work as a pair: getAgeSegment maps a date
 * of birth to an age-segment key in GrowthChartSettingsModel, and getDefaultFilterBySegment turns
 * an organization plus that segment into a default chart entry.
 */
package fragments.charts;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.OBGynae.model.OBChartFilterModel;
import fragments.Vitals.models.GrowthChartSettingsModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ChartUtil {
    public static String PRINT_FILE_FOLDER = "print_file_folder";

    /**
     * Returns the line chart from the inflated layout_chart, already attached to containerView and
     * tagged with chartTitle. A non-null onDoneListener turns on the unit spinner. Without one,
     * sp_unit keeps whatever visibility the layout gives it.
     */
    public static LineChart configureLineChart(FragmentActivity activity, ViewGroup containerView, String chartTitle, String unit, String axisText, final OnDoneListener onDoneListener) {
        ViewScaler viewScaler = new ViewScaler(activity);
        // Inflated with no parent, so the layout's root layout attributes are not applied; the
        // container supplies default parameters when the view is added.
        View chartView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.layout_chart, null);
        // The title doubles as the view tag, so findViewWithTag(chartTitle) on the container finds
        // this chart. Two charts with the same title share a tag.
        chartView.setTag(chartTitle);

        // The spinner helper below is given containerView, not chartView, together with the
        // sp_unit id, so the inflated layout is attached before that lookup.
        containerView.addView(chartView);
        if (onDoneListener != null) {
            ListItemUtil.showViews(chartView.findViewById(R.id.sp_unit));
            MaterialSpinner spDecree = SpinnerUtil.getCustomSpinnerForDialog(activity, containerView, "Unit", R.id.sp_unit,
                    false, null);
            ArrayList<String> weightUnits = new ArrayList<String>();
            weightUnits.add("kg");
            weightUnits.add("lbs");
            SpinnerUtil.setSpinnerAdapter(activity, spDecree, SpinnerUtil.getSpinnerData(weightUnits));
            // Preselects the unit held in OBChartFilterModel, so a chart rebuilt after a change
            // shows the unit the user last picked.
            SpinnerUtil.setSpinnerDefaultData(spDecree, OBChartFilterModel.getInstance().selectedUnit);

            SpinnerUtil.setSpinnerListener(spDecree, dataItem -> {
                // The comparison ignores case and anything other than kg becomes lbs. For example,
                // "KG" stores "kg" and "lbs" stores "lbs".
                if (TextUtils.areTwoStrEqIgnore("kg", dataItem.dataItem.toString())) {
                    OBChartFilterModel.getInstance().selectedUnit = "kg";
                } else {
                    OBChartFilterModel.getInstance().selectedUnit = "lbs";
                }

                // Called only after the model is updated, so a listener that redraws reads the new
                // unit.
                onDoneListener.performDone();

            });
        }
        LineChart chart = (LineChart) chartView.findViewById(R.id.line_chart);
        TextView txtTitle = (TextView) chartView.findViewById(R.id.txt_chart_title);
        TextView txtUnit = (TextView) chartView.findViewById(R.id.txt_unit);
        TextView txtAxis = (TextView) chartView.findViewById(R.id.txt_axis);

        txtTitle.setText(chartTitle);
        txtUnit.setText("");
        txtAxis.setText(axisText);

        // Minimum height equals the screen width that ViewScaler reports, so the chart is at least
        // as tall as the screen is wide.
        chart.setMinimumHeight(viewScaler.getsScreenWidth());
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // With pinch zoom off, the x and y axes scale separately.
        chart.setPinchZoom(false);
        // Taps farther than this distance from any value highlight nothing.
        chart.setMaxHighlightDistance(300);

        chart.setDrawGridBackground(true);


        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setLabelCount(4);
        xAxis.setTextSize(8f);


        // Both y-axes are enabled, so values are labelled on both sides of the plot; the right
        // axis draws its labels outside the chart area.
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(true);
        yAxisRight.setTextColor(Color.BLACK);
        yAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setAxisLineColor(Color.BLACK);

        Legend legend = chart.getLegend();
        // The legend is hidden because txt_chart_title already names the chart.
        legend.setEnabled(false);
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setEnabled(true);

        // Sets the minimum padding around the plot area so axis labels have room.
        chart.setMinOffset(30);

        return chart;


    }


    /**
     * Returns null when activity or containerView is null, so callers must check the result.
     * Otherwise it returns a styled bar chart that is already attached and tagged with
     * categoryName.
     */
    public static BarChart configureBarChart(FragmentActivity activity, ViewGroup containerView, String categoryName) {
        if (activity == null || containerView == null) {
            return null;
        }
        ViewScaler viewScaler = new ViewScaler(activity);
        View chartView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.layout_chart_bar, null);
        TextView txtCategoryName = (TextView) chartView.findViewById(R.id.txt_chart_title);
        BarChart chart = (BarChart) chartView.findViewById(R.id.chart);
        txtCategoryName.setText(categoryName);


        chart.setMinimumHeight(viewScaler.getsScreenWidth());

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps x labels at whole-number steps, so integer category positions
        // are not labelled twice or at fractions.
        xAxis.setGranularity(1f);

        xAxis.setLabelCount(7);
        YAxis yAxisLeft = chart.getAxisLeft();
        YAxis yAxisRight = chart.getAxisRight();
        yAxisLeft.setEnabled(true);
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawGridLines(false);

        // Both y-axes use 8 labels. The false flag leaves the count unforced, so the library may
        // choose nearby round intervals.
        int mYearMax = 8;
        yAxisRight.setLabelCount(mYearMax, false);
        // Leaves 15% headroom above the tallest bar. With a minimum of 0, bars always start from
        // zero, even when every value is large.
        yAxisRight.setSpaceTop(15f);
        yAxisRight.setAxisMinimum(0f);

        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setLabelCount(mYearMax, false);
        yAxisLeft.setSpaceTop(15f);
        yAxisLeft.setAxisMinimum(0f);


        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        // Attached only after styling. Nothing here looks the view up through the container,
        // unlike the line chart's spinner.
        containerView.addView(chartView);
        chartView.setTag(categoryName);
        return chart;
    }


    /**
     * Returns an empty MetaKeyTitle, not null, when the computed age does not split into exactly
     * three "year - month - day" parts. Otherwise it picks a segment key. Ages up to exactly 2
     * years map to "0-24", for example 1y 11m or 2y 0m 0d. Exactly 2 years plus any months or days
     * up to exactly 5 years maps to "24-60", for example 2y 0m 5d or 5y 0m 0d. Anything older maps
     * to "24-240", for example 5y 3m or 7y.
     */
    public static MetaKeyTitle getAgeSegment(String dob) {
        MetaKeyTitle segment = new MetaKeyTitle();
        // Age is measured from dob, read in yyyy-MM-dd form, up to today's date.
        String age = DateTimeUtil.getAgeFromDobFull(dob, DateTimeUtil.getCurrentDate(false), "yyyy-MM-dd");
        String[] parts = age.split(" - ");
        if (parts.length == 3) {
            int nYear = NumberUtil.getIntegerValue(parts[0]);
            int nMonth = NumberUtil.getIntegerValue(parts[1]);
            int nDay = NumberUtil.getIntegerValue(parts[2]);

            if (nYear <= 2) {
                if (nMonth == 0 && nDay == 0) {
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("0-24");

                } else if (nYear < 2) {
                    // less 2 year, greater than 0
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("0-24");

                } else {
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("24-60");
                }

            } else if (nYear <= 5) {
                if (nMonth == 0 && nDay == 0) {
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("24-60");

                } else if (nYear < 5) {
                    // less 5 year, greater than 2 year
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("24-60");

                } else {
                    segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("24-240");
                }

            } else {
                // greater than 5 year
                segment = GrowthChartSettingsModel.getInstance().getSegmentByKey("24-240");
            }

        }
        return segment;
    }


    /**
     * Returns null for a blank organization, a null segment, or any combination without a default.
     * Names are compared ignoring case. With "who", only "0-24" has a default, which is weight.
     * With "cdc", "0-24" and "24-240" give weight and "24-60" gives Weight/Stature. For example, a
     * 3-year-old gets "24-60" from getAgeSegment, and "cdc" then yields Weight/Stature.
     */
    public static MetaKeyTitle getDefaultFilterBySegment(String organization, MetaKeyTitle segment) {
        if (!TextUtils.isTextValid(organization) || segment == null) {
            return null;
        }
        if (TextUtils.areTwoStrEqIgnore(organization, "who")
                && TextUtils.areTwoStrEqIgnore(segment.key, "0-24")) {

            MetaKeyTitle defaultFilter = GrowthChartSettingsModel.getInstance().getGrowthChartByKey("weight");
            return defaultFilter;
        }
        if (TextUtils.areTwoStrEqIgnore(organization, "cdc")) {

            if (TextUtils.areTwoStrEqIgnore(segment.key, "0-24")
                    || TextUtils.areTwoStrEqIgnore(segment.key, "24-240")) {
                MetaKeyTitle defaultFilter = GrowthChartSettingsModel.getInstance().getGrowthChartByKey("weight");
                return defaultFilter;

            } else if (TextUtils.areTwoStrEqIgnore(segment.key, "24-60")) {
                MetaKeyTitle defaultFilter = GrowthChartSettingsModel.getInstance().getGrowthChartByKey("Weight/Stature");
                return defaultFilter;

            }

        }
        return null;
    }
}
