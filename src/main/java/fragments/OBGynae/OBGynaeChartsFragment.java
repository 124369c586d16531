/*
 * Shows one obstetric chart at a time (weight, fundal height or blood pressure), picked by the
 * selectedFilter string in the OBChartFilterModel singleton. A radio group writes that filter and
 * calls loadChart. loadChart clears the chart container and asks ObGynaeService for the matching
 * graph, naming a public callback method below by string. Each callback stores the response in its
 * model singleton and checks the response code, then either shows the empty view or builds a chart
 * through ChartUtil and fills it. Weight and fundal height become line charts; blood pressure
 * becomes floating stacked bars.
 */
package fragments.OBGynae;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import fragments.BaseFragment;
import fragments.OBGynae.model.OBChartFilterModel;
import fragments.OBGynae.model.OBGraphBPModel;
import fragments.OBGynae.model.OBGraphFHModel;
import fragments.OBGynae.model.OBGraphWeightModel;
import fragments.Patients.PatientPagerFragment;
import fragments.charts.ChartUtil;
import fragments.encounter.services.ObGynaeService;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.volley.ServiceUtil;

public class OBGynaeChartsFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {
    private LinearLayout mChartContainer;
    private ObGynaeService mService;
    private String mNavigationDirection;
    /**
     * Read only by the fallback x-axis formatter in populateWeightChart, which adds sixty times
     * this value to the axis position before formatting it as a date.
     */
    private static final long ONE_CENTURY = 31556952000L; //milliseconds

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the global menu button is shown in the toolbar through a
        // task posted to mUiHandler rather than run inline.
        mUiHandler.post(() -> NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU));
    }

    @Override
    public void onCustomBackPress() {
        // Pops fragments until PatientPagerFragment is reached, then lets the base class finish
        // the back press.
        Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        super.onCustomBackPress();
    }

    public static OBGynaeChartsFragment newInstance(String direction) {
        OBGynaeChartsFragment mInstance;
        mInstance = new OBGynaeChartsFragment();
        Bundle args = new Bundle();
        // The direction goes into the arguments bundle so onCreate can read it back with
        // getArgDirStr, also when the fragment is recreated.
        Util.putDirKey(args, direction);
        mInstance.setArguments(args);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is copied from AppData only when the activity is valid; the service
        // below is created either way with getAct().
        if (isValidAct()) {
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }

        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
        mService = new ObGynaeService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ob_graphs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Every chart is added to this container, and each load clears it first.
        mChartContainer = getLinearLayout(R.id.ll_chart_container, mAQuery);

        ((RadioGroup) mAQuery.id(R.id.radio_chart_filters).getView()).setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Clearing here removes the old chart at once, before the new request's callback
            // arrives.
            mChartContainer.removeAllViews();
            // Ids are checked one by one; an id that matches none of them keeps the previous
            // filter, which loadChart then reloads.
            if (checkedId == R.id.chk_wieght) {
                OBChartFilterModel.getInstance().selectedFilter = "weight";
            }
            if (checkedId == R.id.chk_fundal_height) {
                OBChartFilterModel.getInstance().selectedFilter = "fundal_height";
            }
            if (checkedId == R.id.chk_bp) {
                OBChartFilterModel.getInstance().selectedFilter = "bp";
            }
            loadChart();
        });

        // The first load uses whatever filter the singleton already holds, which can be left over
        // from an earlier visit to this screen.
        loadChart();
    }

    /**
     * The filter is compared case-insensitively; if it matches none of the three names, no request
     * is made and the container stays empty. Each callback string must match the name of a public
     * method below exactly.
     */
    private void loadChart() {
        mChartContainer.removeAllViews();
        if (TextUtils.areTwoStrEqIgnore(OBChartFilterModel.getInstance().selectedFilter, "weight")) {
            mService.getOBWeightGraph(getPatPid(), new CallBack(this, "obWeightGraphCallBack"));
        }
        if (TextUtils.areTwoStrEqIgnore(OBChartFilterModel.getInstance().selectedFilter, "fundal_height")) {
            mService.getOBFHGraph(getPatPid(), new CallBack(this, "obFHGraphCallBack"));
        }
        if (TextUtils.areTwoStrEqIgnore(OBChartFilterModel.getInstance().selectedFilter, "bp")) {
            mService.getOBBpGraph(getPatPid(), new CallBack(this, "obBPGraphCallBack"));
        }
    }

    /**
     * Builds both line charts: isWeight selects the weight model, otherwise the fundal height
     * model. Each row's x is its list index. A row with an unusable value gets no Entry but still
     * adds a date, so labels stay aligned with x. Example: with rows 0 and 2 valid and row 1
     * blank, entries sit at x 0 and 2, dates exist for 0, 1 and 2, and x 2 still shows the third
     * row's date.
     */
    private void populateWeightChart(boolean isWeight, LineChart chart) {
        ArrayList<Entry> values = new ArrayList<Entry>();
        ArrayList<String> _dates = new ArrayList<>();
        if (isWeight) {
            // The loop bound comes from weightKG, and the unit is checked per row: 'kg' in any
            // case reads weightKG, and any other unit reads weightPound at the same index.
            for (int i = 0; i < OBGraphWeightModel.getInstance().response.dataObj.weightKG.size(); i++) {
                if (TextUtils.areTwoStrEqIgnore(OBChartFilterModel.getInstance().selectedUnit, "kg")) {

                    OBGraphWeightModel.Data data = OBGraphWeightModel.getInstance().response.dataObj.weightKG.get(i);
                    if (TextUtils.isTextValid(data.plotValue)) {
                        values.add(new Entry(i, TextUtils.getFloatVal(data.plotValue), ContextCompat.getDrawable(getAct(), R.drawable.accept_button)));
                    }
                    _dates.add(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.datetime));
                } else {
                    OBGraphWeightModel.Data data = OBGraphWeightModel.getInstance().response.dataObj.weightPound.get(i);
                    if (TextUtils.isTextValid(data.plotValue)) {
                        values.add(new Entry(i, TextUtils.getFloatVal(data.plotValue), ContextCompat.getDrawable(getAct(), R.drawable.accept_button)));
                    }
                    _dates.add(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.datetime));
                }
            }

        } else {
            for (int i = 0; i < OBGraphFHModel.getInstance().response.data.data.size(); i++) {

                OBGraphFHModel.FundalHeight data = OBGraphFHModel.getInstance().response.data.data.get(i);
                if (TextUtils.isTextValid(data.fundal_height)) {
                    values.add(new Entry(i, TextUtils.getFloatVal(data.fundal_height), ContextCompat.getDrawable(getAct(), R.drawable.accept_button)));
                }
                // Fundal height rows take their label from created rather than datetime.
                _dates.add(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.created));
            }
        }
        // With no dates, the axis treats each x value as milliseconds added to the
        // ONE_CENTURY-based offset.
        if (ListUtil.isValidArrayList(_dates)) {
            chart.getXAxis().setValueFormatter(new DatesXAxisValueFormatter(_dates));
        } else {
            chart.getXAxis().setValueFormatter((value, axis) -> {
                return DateTimeUtil.getDateFromMillis((ONE_CENTURY * 60) + (long) value, true);
            });
        }
        // Granularity 1 keeps labels on whole x values, which are the list indices the dates are
        // keyed by.
        chart.getXAxis().setGranularity(1f);
        // The label becomes the legend text; the styling below gives a dashed line with small
        // solid circles and a filled area.
        LineDataSet set1 = new LineDataSet(values, isWeight ? "Weight" : "Fundal Height");
        set1.enableDashedLine(10f, 5f, 0f);
        if (isWeight) {
            set1.setColor(getColor(R.color.orange));
            set1.setCircleColor(getColor(R.color.orange));
        } else {
            set1.setColor(getColor(R.color.blue_normal));
            set1.setCircleColor(getColor(R.color.blue_normal));
        }
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setValueTextSize(9f);
        set1.enableDashedHighlightLine(10f, 10f, 0f);
        set1.setDrawFilled(true);
        // Weight fills with a hex colour parsed at runtime; fundal height reuses its line colour.
        if (isWeight) {
            set1.setFillColor(ColorUtil.parseColor("FFC107"));
        } else {
            set1.setFillColor(getColor(R.color.blue_normal));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        // Data is set last, so the chart receives the fully styled data set.
        chart.setData(data);
    }

    /**
     * Builds one floating bar per BP reading, and returns before touching the chart if the model's
     * data is invalid.
     */
    private void populateBarChart(BarChart mChart) {
        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        if (!OBGraphBPModel.getInstance().isDataValid()) {
            return;
        }
        for (int i = 0; i < OBGraphBPModel.getInstance().response.data.data.size(); i++) {
            // Both readings must parse as floats, or Float.parseFloat throws and the chart is not
            // filled. sys is read from diastolic and dias from systolic; the stack below uses only
            // their minimum and difference, so this order does not change the bar.
            float sys = Float.parseFloat(OBGraphBPModel.getInstance().response.data.data.get(i).diastolic);
            float dias = Float.parseFloat(OBGraphBPModel.getInstance().response.data.data.get(i).systolic);
            float diff = Math.abs(sys - dias);
            float[] vals = new float[2];
            // Stacked values are the lower reading, then the gap to the higher one. With systolic
            // 120 and diastolic 80, vals is {80, 40}: a transparent segment from 0 to 80 and a
            // blue one from 80 to 120, so only the pressure range is visible.
            vals[0] = (sys < dias) ? sys : dias; //minimum
            vals[1] = diff;

            // The raw datetime is kept as the entry's data object; the axis labels come from the
            // parallel dates list instead.
            BarEntry entry = new BarEntry(i, vals, OBGraphBPModel.getInstance().response.data.data.get(i).datetime);
            values.add(entry);
            dates.add(DateTimeUtil.getDisplayDate(OBGraphBPModel.getInstance().response.data.data.get(i).datetime));
        }

        // The cast truncates x to an index into dates, which holds one entry per reading in the
        // same order as the bars.
        mChart.getXAxis().setValueFormatter((value, axis) -> {
            return dates.get((int) value);
        });

        BarDataSet set1 = new BarDataSet(values, "");
        set1.setColor(Color.BLUE);
        // Stack colours apply by position: the first segment (the lower reading) is transparent
        // and the second (the range) blue. This list replaces the single setColor above.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.TRANSPARENT);
        colors.add(Color.BLUE);
        set1.setColors(colors);

        // create a data object with the data sets
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);


        data.setValueTextSize(10f);
        data.setDrawValues(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Bars sit at whole x indices, so a width of 0.30 leaves 0.70 of gap between neighbours.
        float barWidth = 0.30f;
        data.setBarWidth(barWidth);
        xAxis.setDrawLabels(true);
        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisRight().setEnabled(true);

        mChart.setData(data);
    }

    /**
     * Call backs
     */

    public void obWeightGraphCallBack(Object callie, Object model) {
        // The response is copied into the shared model first, and the checks below read that
        // singleton, not the parameter. An invalid response code changes nothing, so the container
        // emptied by loadChart stays empty.
        OBGraphWeightModel.getInstance().setList((OBGraphWeightModel) model);
        if (ServiceUtil.isValidCode(OBGraphWeightModel.getInstance().response.code + "")) {
            if (OBGraphWeightModel.getInstance().isDataValid()) {
                showHideEmptyMessage(false);
                mChartContainer.removeAllViews();
                // The done listener reloads through loadChart, using whatever filter and unit are
                // set by then.
                LineChart mChart = ChartUtil.configureLineChart(getAct(), mChartContainer, "Weight", OBChartFilterModel.getInstance().selectedUnit, "", new OnDoneListener() {
                    @Override
                    public void performDone() {
                        loadChart();
                    }
                });
                populateWeightChart(true, mChart);
            } else {
                showHideEmptyMessage(true);
            }
        }
    }

    public void obFHGraphCallBack(Object callie, Object model) {
        OBGraphFHModel.getInstance().setList((OBGraphFHModel) model);
        if (ServiceUtil.isValidCode(OBGraphFHModel.getInstance().response.code + "")) {
            if (OBGraphFHModel.getInstance().isDataValid()) {
                showHideEmptyMessage(false);
                mChartContainer.removeAllViews();
                // Fundal height is always labelled in cm and gets no done listener.
                LineChart mChart = ChartUtil.configureLineChart(getAct(), mChartContainer, "Fundal Height", "cm", "", null);
                populateWeightChart(false, mChart);

            } else {
                showHideEmptyMessage(true);
            }
        }
    }

    public void obBPGraphCallBack(Object callie, Object model) {
        OBGraphBPModel.getInstance().setList((OBGraphBPModel) model);
        if (ServiceUtil.isValidCode(OBGraphBPModel.getInstance().response.code + "")) {
            if (OBGraphBPModel.getInstance().isDataValid()) {
                showHideEmptyMessage(false);
                mChartContainer.removeAllViews();
                BarChart mBarChart = ChartUtil.configureBarChart(getAct(), mChartContainer, "Blood Pressure");
                populateBarChart(mBarChart);
            } else {
                showHideEmptyMessage(true);
            }
        }
    }

    private void showHideEmptyMessage(boolean shouldShow) {
        if (shouldShow) {
            showView(mAQuery, R.id.empty_view);
        } else {
            goneView(mAQuery, R.id.empty_view);
        }
    }
    /**
     * Maps a line-chart x value to a date from datesList. The value is rounded first, then open
     * ranges remap fractional positions: 1.4 becomes 0 instead of 1, 3.7 becomes 2 instead of 4,
     * and 5.0 becomes 3 because the last range includes 5. Whole values 1 to 4 match no range and
     * keep their rounded index. An index past the list's end yields NONE.
     */
    public class DatesXAxisValueFormatter implements IAxisValueFormatter {
        ArrayList<String> datesList;

        public DatesXAxisValueFormatter(ArrayList<String> arrayOfDates) {
            this.datesList = arrayOfDates;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int i = Math.round(value);

            if (value > 1 && value < 2) i = 0;
            else if (value > 2 && value < 3) i = 1;
            else if (value > 3 && value < 4) i = 2;
            else if (value > 4 && value <= 5) i = 3;

            if (i < datesList.size()) {
                return datesList.get(i);
            } else {
                return NONE;
            }
        }
    }

    /**
     * The seek bar and chart-selection callbacks have empty bodies, so moving a seek bar or
     * tapping a value changes nothing on this screen.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }
}
