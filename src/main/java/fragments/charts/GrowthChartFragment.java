/*
 * Draws a patient's growth charts (weight, BMI, length, weight/length, head circumference, stature
 * and weight/stature), each plotted against reference percentile curves, and can turn the drawn
 * charts into a PDF. The filter state lives in the shared GrowthChartFiltersModel singleton, which
 * is also read by the unit spinner, the WHO/CDC radio group and the filter dialog; each change
 * writes into it and then calls getTableData. getTableData sends a request, and
 * growthTableCallBack stores the response in GrowthChartDataModel and rebuilds every chart through
 * setChartData. When settings are not cached yet, growthSettingsCallBack must finish before
 * filters, radio state and data are set up. Printing captures each drawn chart by its title tag
 * and writes the bitmaps to files on a background task. It then sends the paths and the vitals
 * JSON to the service and opens the returned document in the PDF viewer.
 */
package fragments.charts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import fragments.BaseFragment;
import fragments.DirectMessaging.Models.DUploadFileModel;
import fragments.Documents.DocumentsUtil;
import fragments.Vitals.models.GrowthChartDataModel;
import fragments.Vitals.models.GrowthChartFiltersModel;
import fragments.Vitals.models.GrowthChartSettingsModel;
import fragments.Vitals.services.VitalsService;
import fragments.Vitals.util.VitalsUtil;
import fragments.charts.models.ChartPrintModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import models.GeneralModel;
import models.PatientVitalsModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.VerticalTextView;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Owns the chart container, the organisation radio group and the print menu item, and reads the
 * filters, settings and chart data from singletons shared with other screens.
 */
public class GrowthChartFragment extends BaseFragment {
    /**
     * Created in onCreate only when isValidAct() holds. It sends the settings, table and PDF
     * requests, each with a CallBack that names a public method of this fragment by string.
     */
    private VitalsService mService;

    /**
     * Hidden when the menu is inflated and shown only after a table response with a valid code, so
     * printing is offered only once charts have been drawn.
     */
    private MenuItem mPrintMenu;

    /**
     * The arguments bundle is empty; the fragment reads its patient from AppData instead.
     */
    public static GrowthChartFragment newInstance() {
        GrowthChartFragment fragment = new GrowthChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Palette indexed by the position of a reference curve; setData and setChartLegends both use
     * colors.get(i), so the curve and its legend dot share a color. With seven entries, a chart
     * with an eighth curve would throw IndexOutOfBoundsException.
     */
    private final ArrayList<Integer> colors = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service, the selected patient and the palette are set only for a valid activity;
        // otherwise they stay null or empty for the rest of the lifecycle.
        if (isValidAct()) {
            mService = new VitalsService(getAct());
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            initColors();
        }
    }

    /**
     * Appends in a fixed order, so curve 0 is blue, curve 1 yellow and so on up to curve 6 cyan;
     * the order must match what the legend expects.
     */
    private void initColors() {
        colors.add(Color.BLUE);
        colors.add(Color.YELLOW);
        colors.add(Color.GREEN);
        colors.add(Color.MAGENTA);
        colors.add(Color.LTGRAY);
        colors.add(Color.RED);
        colors.add(Color.CYAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_growth_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds AQuery to this root, so every mAQuery.id lookup below searches only this
        // fragment's views.
        mAQuery = new AQuery(view);

        // Every chart layout built by configureChart is appended here, and the container is
        // emptied before each successful rebuild.
        mChartContainer = (LinearLayout) mAQuery.id(R.id.lyt_chart_container).getView();

        // The unit choices come from the cached settings, and the current filter unit is
        // preselected.
        MaterialSpinner spinnerStarDate = SpinnerUtil.getCustomSpinner(getAct(),
                "Unit", R.id.spinner_unit, false, null);
        SpinnerUtil.setSpinnerAdapter(getAct(),
                spinnerStarDate, SpinnerUtil.getSpinnerData(GrowthChartSettingsModel.getInstance().getUnits()));
        SpinnerUtil.setSpinnerDefaultData(spinnerStarDate, GrowthChartFiltersModel.getInstance().unit);

        // The chosen unit is written into the shared filter model before the refetch, because
        // getTableData reads it from there for the show_records field and getUnit reads it for
        // axis labels.
        SpinnerUtil.setSpinnerListener(spinnerStarDate, selectedItem -> {
            GrowthChartFiltersModel.getInstance().unit = (String) selectedItem.dataItem;
            getTableData();
        });

        // Restyles the reused two-label heading row: a dark cyan background, no top margin and 10
        // px side padding on the heading and detail rows.
        mAQuery.id(R.id.ll_2label_heading).getView().setBackgroundColor(getColor(R.color.cyan_dark));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mAQuery.id(R.id.ll_2label_heading).getView().getLayoutParams();
        params.topMargin = 0;
        mAQuery.id(R.id.ll_2label_heading).getView().setPadding(10, 0,10,0);
        mAQuery.id(R.id.ll_2label_detail).getView().setPadding(10, 0,10,0);
        // A color of -1 is 0xFFFFFFFF, which is opaque white, shown against the cyan heading.
        setRLText(view, R.id.ll_2label_heading, false, "Segment", -1);
        setRLText(view, R.id.ll_2label_heading, true, "Growth Chart", -1);

        // Reuses a three-button filter layout: the first button becomes WHO, the second CDC, and
        // the third is removed, so only two choices remain.
        mGroup = (RadioGroup) mAQuery.id(R.id.problemFilterRadioGroup).getView();

        mAQuery.id(R.id.activeProblem).text("who".toUpperCase());
        mAQuery.id(R.id.chronicProblem).text("cdc".toUpperCase());
        mGroup.removeView(mAQuery.id(R.id.inactiveProblem).getView());

        // Settings are fetched once and kept in their singleton; when they are already valid, the
        // setup runs at once without a network call. checkOrg runs before configureRadio, so
        // checking a button does not yet fire the listener that would reset the vital filters to
        // defaults.
        if (!GrowthChartSettingsModel.getInstance().isValidData()) {
            mService.growthSettings(mSelectedPatient.pid,
                    new CallBack(this, "growthSettingsCallBack"), true);
        } else {
            checkOrg();
            configureRadio();
            getTableData();
        }

        // The change link does nothing until settings have loaded. The dialog receives the shared
        // filters instance, and only an accepted response triggers a new request.
        mAQuery.id(R.id.txt_change).clicked(view1 -> {
            if (!GrowthChartSettingsModel.getInstance().isValidData()) {
                return;
            }

            DialogUtil.showCustomChartFiltersDialog(getAct(), GrowthChartFiltersModel.getInstance(), response -> {
                if (DialogUtil.isAccept(response)) {
                    getTableData();
                }
            });


        });
    }

    /**
     * Switching organisation resets the segment and the vital filters. WHO always uses the segment
     * with key "0-24", while CDC derives the segment from the patient's date of birth. A new table
     * request follows.
     */
    private void configureRadio() {
        mGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.activeProblem) {
                GrowthChartFiltersModel.getInstance().org = "who";
                GrowthChartFiltersModel.getInstance().ageSegment = GrowthChartSettingsModel.getInstance().getSegmentByKey("0-24");
            }

            if (i == R.id.chronicProblem) {
                GrowthChartFiltersModel.getInstance().org = "cdc";
                GrowthChartFiltersModel.getInstance().ageSegment = ChartUtil.getAgeSegment(mSelectedPatient.dob);
            }

            // Clearing first leaves exactly one vital filter, the default for the new organisation
            // and segment, so any earlier dialog selections are dropped.
            GrowthChartFiltersModel.getInstance().chartFilter.clear();
            GrowthChartFiltersModel.getInstance().chartFilter.add(ChartUtil.getDefaultFilterBySegment(
                    GrowthChartFiltersModel.getInstance().org,
                    GrowthChartFiltersModel.getInstance().ageSegment));

            getTableData();
        });
    }

    /**
     * Mirrors the stored organisation in the radio group, comparing without regard to case; any
     * value other than "who" checks CDC, and a null organisation leaves no button checked.
     */
    private void checkOrg() {
        if (null != GrowthChartFiltersModel.getInstance().org) {
            if (TextUtils.areTwoStrEqIgnore(
                    GrowthChartFiltersModel.getInstance().org, "who")) {
                mGroup.check(R.id.activeProblem);
                getTableData();
            } else {
                mGroup.check(R.id.chronicProblem);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items already present in the menu, so only this fragment's items show.
        // Print starts hidden until growthTableCallBack reveals it.
        menu.clear();
        inflater.inflate(R.menu.menu_growth_chart, menu);
        mPrintMenu = menu.findItem(R.id.action_print);
        if (mPrintMenu != null) {
            mPrintMenu.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_print) {
            performPrint();
        }
        // Returns true for every item, so this fragment consumes all menu selections, not only
        // print.
        return true;
    }

    /**
     * Looks up each chart view by the title that configureChart set as its tag, so these strings
     * must match those titles exactly. Each chart found is captured as a bitmap and paired with
     * the matching vitals list from the last response under its file key. Charts that were not
     * drawn are simply left out of the map.
     */
    private void performPrint() {
        View mWeightLengthView = mChartContainer.findViewWithTag("Weight/Age Chart");
        View mBMIView = mChartContainer.findViewWithTag("BMI/Age Chart");
        View mLengthView = mChartContainer.findViewWithTag("Length/Age Chart");
        View mHCView = mChartContainer.findViewWithTag("Head Circumference Chart");
        View mWeightHeightView = mChartContainer.findViewWithTag("Weight/Length Chart");
        View mWeightStatureView = mChartContainer.findViewWithTag("Weight/Stature Chart");
        View mStatureView = mChartContainer.findViewWithTag("Stature/Age Chart");

        // The keys become file names, ChartPrintModel titles and JSON keys later, so each chart
        // type needs its own FILE_* constant.
        HashMap<String, ChartPrintModel> charts = new HashMap<>();

        // The Weight/Age chart pairs with vitals.weight under FILE_WEIGHT.
        if (mWeightLengthView != null) {
            Bitmap bmp = getBitmapFromView(mWeightLengthView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.weight;
            charts.put(FILE_WEIGHT, cpm);
        }

        if (mBMIView != null) {
            Bitmap bmp = getBitmapFromView(mBMIView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.bmi;
            charts.put(FILE_BMI, cpm);
        }

        if (mLengthView != null) {
            Bitmap bmp = getBitmapFromView(mLengthView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.height;
            charts.put(FILE_HEIGHT, cpm);
        }

        if (mHCView != null) {
            Bitmap bmp = getBitmapFromView(mHCView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.hc;
            charts.put(FILE_HC, cpm);
        }

        // The Weight/Length chart pairs with the weightLength object, which holds separate height
        // and weight lists, not a flat list.
        if (mWeightHeightView != null) {
            Bitmap bmp = getBitmapFromView(mWeightHeightView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.weightLength;
            charts.put(FILE_WEIGHT_LEN, cpm);
        }

        if (mWeightStatureView != null) {
            Bitmap bmp = getBitmapFromView(mWeightStatureView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.weightStature;
            charts.put(FILE_WEIGHT_STATURE, cpm);
        }

        if (mStatureView != null) {
            Bitmap bmp = getBitmapFromView(mStatureView);
            ChartPrintModel cpm = new ChartPrintModel();
            cpm.bmp = bmp;
            cpm.object = GrowthChartDataModel.getInstance().response.data.vitals.stature;
            charts.put(FILE_AGE_STATURE, cpm);
        }

        // The bitmaps are captured here on the UI thread, where views may be read, and only the
        // file writing moves to the background task.
        new ImageToFileTask().execute(charts);


    }

    /**
     * Writes each captured bitmap to a file and returns the models in a fixed order: weight, bmi,
     * height, head circumference, weight_height, weight_stature, stature. That order does not
     * depend on the HashMap iteration order, and the PDF pages follow it.
     */
    private class ImageToFileTask extends AsyncTask<HashMap<String, ChartPrintModel>, Void, ArrayList<ChartPrintModel>> {

        @Override
        protected ArrayList<ChartPrintModel> doInBackground(HashMap<String, ChartPrintModel>... bmps) {
            ArrayList<ChartPrintModel> paths = new ArrayList<>();

            if (bmps != null) {
                // Only the first map passed to execute is read.
                HashMap<String, ChartPrintModel> charts = bmps[0];

                // A single try wraps every write, so an exception stops the remaining charts but
                // keeps the ones already added. For example, a null from putFileFromBmp makes
                // getAbsolutePath throw, and every later chart is skipped.
                try {
                    if (charts.containsKey(FILE_WEIGHT)) {
                        ChartPrintModel cpm = charts.get(FILE_WEIGHT);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_WEIGHT).getAbsolutePath();
                            // The title is set to the same key so that getVitalsJSON can tell
                            // which vitals shape the object holds.
                            cpm.title = FILE_WEIGHT;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_BMI)) {
                        ChartPrintModel cpm = charts.get(FILE_BMI);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_BMI).getAbsolutePath();
                            cpm.title = FILE_BMI;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_HEIGHT)) {
                        ChartPrintModel cpm = charts.get(FILE_HEIGHT);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_HEIGHT).getAbsolutePath();
                            cpm.title = FILE_HEIGHT;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_HC)) {
                        ChartPrintModel cpm = charts.get(FILE_HC);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_HC).getAbsolutePath();
                            cpm.title = FILE_HC;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_WEIGHT_LEN)) {
                        ChartPrintModel cpm = charts.get(FILE_WEIGHT_LEN);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_WEIGHT_LEN).getAbsolutePath();
                            cpm.title = FILE_WEIGHT_LEN;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_WEIGHT_STATURE)) {
                        ChartPrintModel cpm = charts.get(FILE_WEIGHT_STATURE);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_WEIGHT_STATURE).getAbsolutePath();
                            cpm.title = FILE_WEIGHT_STATURE;
                            paths.add(cpm);
                        }
                    }

                    if (charts.containsKey(FILE_AGE_STATURE)) {
                        ChartPrintModel cpm = charts.get(FILE_AGE_STATURE);
                        if (cpm != null) {
                            cpm.filePath = putFileFromBmp(cpm.bmp, FILE_AGE_STATURE).getAbsolutePath();
                            cpm.title = FILE_AGE_STATURE;
                            paths.add(cpm);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }


            }
            return paths;
        }

        /**
         * Renders the given view again, scales it and writes it as title.jpg at the root of
         * external storage. If the write fails, the File is still returned after the stack trace
         * is printed.
         */
        private File getFileFromBmp(View weightChart, String title) {
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + title + ".jpg");

            try {
                Bitmap bmp = ImageUtil.getScaledBitmap(700, VitalsUtil.getBitmapFromView(weightChart));
                FileOutputStream outputStream = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return f;
        }

        /**
         * Writes into a subfolder of the app's private files directory and creates the folder on
         * first use; it returns null if the folder cannot be created. Printing the same chart type
         * again overwrites the previous file of that name.
         */
        private File putFileFromBmp(Bitmap bmp, String title) {

            String Folder = getAct().getFilesDir().getPath() + File.separator + ChartUtil.PRINT_FILE_FOLDER + File.separator;
            File myFile = new File(Folder);
            if (!myFile.exists()) {
                if (!myFile.mkdirs()) return null;
            }
            String path = Folder + title + ".jpg";
            File f = new File(path);

            // An IOException is only printed, and the File is still returned, so the caller cannot
            // tell a failed write from a good one.
            try {
                FileOutputStream outputStream = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return f;
        }

        /**
         * Runs on the UI thread. An empty list, for example when no chart was found or the first
         * write failed, sends no request. Otherwise the file paths go with the organisation, the
         * patient's name and the vitals JSON, and pdfCallback handles the reply.
         */
        @Override
        protected void onPostExecute(ArrayList<ChartPrintModel> files) {
            if (ListUtil.isValidArrayList(files)) {
                mService.createPdfOfCharts(getFileArray(files), "charts_pdf",
                        GrowthChartFiltersModel.getInstance().org, mSelectedPatient.fullName, getVitalsJSON(files),
                        new CallBack(GrowthChartFragment.this, "pdfCallback"), true);
            }
        }


    }

    /**
     * Builds one JSON object keyed by chart type. Flat vitals lists are serialised by Gson into
     * arrays; the weight/length object goes under "weight_length" as an object; the weight/stature
     * pair becomes {"weight":[...],"stature":[...]} built from its weight and height lists.
     * Example output:
     * {"weight":[...],"bmi":[...],"weight_stature":{"weight":[...],"stature":[...]}}. Any
     * exception, or an empty list, returns NONE instead of a partial object.
     */
    private String getVitalsJSON(ArrayList<ChartPrintModel> files) {
        if (ListUtil.isValidArrayList(files)) {
            JSONObject jobj = new JSONObject();
            try {

                for (ChartPrintModel vitals : files) {
                    if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_WEIGHT)) {
                        jobj.put(FILE_WEIGHT, new JSONArray(GsonUtil.getGson().toJson(vitals.object)));
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_BMI)) {
                        jobj.put(FILE_BMI, new JSONArray(GsonUtil.getGson().toJson(vitals.object)));
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_HEIGHT)) {
                        jobj.put(FILE_HEIGHT, new JSONArray(GsonUtil.getGson().toJson(vitals.object)));
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_HC)) {
                        jobj.put(FILE_HC, new JSONArray(GsonUtil.getGson().toJson(vitals.object)));
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_WEIGHT_LEN)) {
                        // The key here is "weight_length", while the file and title use
                        // FILE_WEIGHT_LEN, "weight_height".
                        jobj.put("weight_length", GsonUtil.getJSONObj(vitals.object));
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_WEIGHT_STATURE)) {
                        // Needs a cast because this type keeps its two lists in separate fields; a
                        // null object adds no key at all.
                        GrowthChartDataModel.WeightStature weightStature = (GrowthChartDataModel.WeightStature) vitals.object;
                        if (weightStature != null) {
                            JSONObject obj = new JSONObject();
                            obj.put("weight", new JSONArray(GsonUtil.getGson().toJson(weightStature.weight)));
                            obj.put("stature", new JSONArray(GsonUtil.getGson().toJson(weightStature.height)));
                            jobj.put(FILE_WEIGHT_STATURE, obj);
                        }
                    } else if (TextUtils.areTwoStrEqIgnore(vitals.title, FILE_AGE_STATURE)) {
                        jobj.put(FILE_AGE_STATURE, new JSONArray(GsonUtil.getGson().toJson(vitals.object)));
                    }
                }

                return jobj.toString();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return NONE;
    }

    /**
     * Set in onViewCreated; the radio listener and checkOrg both depend on it being assigned
     * first.
     */
    private RadioGroup mGroup;
    /**
     * Cleared on each successful table response and searched by tag in performPrint.
     */
    private LinearLayout mChartContainer;

    /**
     * Posting defers the scroll until after the pending layout pass, so fullScroll sees the final
     * content height.
     */
    private void scrollDown() {
        final ScrollView scrollView = (ScrollView) mAQuery.id(com.zaltero.sdk.R.id.scrollView).getView();
        if(scrollView != null) {
            scrollView.post(() -> {
                scrollView.fullScroll(View.FOCUS_DOWN);
            });
        }
    }

    /**
     * Returns null if capture or scaling throws. A null result is still stored in the
     * ChartPrintModel, and compressing it later fails inside the task's try block.
     */
    private Bitmap getBitmapFromView(View viewGroup) {
        try {
            return ImageUtil.getScaledBitmap(700, VitalsUtil.getBitmapFromView(viewGroup));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates one chart card, sets its title and axis labels, styles the chart, tags the card
     * with its title and appends it to the parent. The legend is disabled here, but setDataInChart
     * enables it again, and it runs after this method.
     */
    private LineChart configureChart(ViewGroup parentLayout, String title, String unitTxt, String axisTxt) {
        // Inflating with a null parent leaves layout params unset until addView applies the
        // container's defaults.
        View root = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.layout_chart, null);
        LineChart mChart = (LineChart) root.findViewById(R.id.line_chart);
        TextView txtTitle = (TextView) root.findViewById(R.id.txt_chart_title);
        VerticalTextView txtUnit = (VerticalTextView) root.findViewById(R.id.txt_unit);
        // The unit label is drawn vertically beside the value axis; the direction value is passed
        // through to the custom view unchanged.
        txtUnit.setDirection(1);
        TextView txtAxis = (TextView) root.findViewById(R.id.txt_axis);

        txtTitle.setText(title);
        txtUnit.setText(unitTxt);
        txtAxis.setText(axisTxt);

        // Using the screen width as the minimum height keeps each chart at least as tall as it is
        // wide.
        mChart.setMinimumHeight(mViewScaler.getsScreenWidth());

        mChart.setBackgroundColor(Color.WHITE);

        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setPinchZoom(false);

        mChart.setMaxHighlightDistance(300);

        mChart.setDrawGridBackground(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setAvoidFirstLastClipping(true);

        // Only the right axis shows values, since the left one is disabled below; setMinMaxOnChart
        // still updates both so they stay in step.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisLineColor(Color.BLACK);

        mChart.getLegend().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);

        // the title doubles as the tag used to find the chart view when printing
        root.setTag(title);
        mChart.setPadding(20, 10, 20, 5);
        // A minimum offset keeps the axis labels and the last-point percentile labels from being
        // clipped at the edges.
        mChart.setMinOffset(30);
        parentLayout.addView(root);
        return mChart;
    }

    /**
     * Each FILE_* value serves as the print map key, the file name, the model title and, for most
     * types, the JSON key, so changing one changes all four.
     */
    private static final String FILE_WEIGHT = "weight";
    private static final String FILE_BMI = "bmi";
    private static final String FILE_HEIGHT = "height";
    private static final String FILE_HC = "head_circumference";
    private static final String FILE_WEIGHT_LEN = "weight_height";
    private static final String FILE_WEIGHT_STATURE = "weight_stature";
    private static final String FILE_AGE_STATURE = "stature";
    /**
     * Age-segment key compared against the filter's segment, ignoring case; when it matches, the
     * x-axis title reads years, otherwise months.
     */
    private static final String _2_to_20_YEARS = "24-240";

    /**
     * For each chart type with valid reference data, it builds one dataset per reference curve,
     * creates the chart, sets the data, overlays the patient's vitals when present, widens the
     * axes to fit them and installs the custom legend. Charts are appended in this order: weight,
     * BMI, length, weight/length, head circumference, stature, weight/stature.
     */
    private void setChartData() {
        String ageTitle = TextUtils.areTwoStrEqIgnore(GrowthChartFiltersModel.getInstance().ageSegment.key, _2_to_20_YEARS) ? "Age (years)" : "Age (months)";

        if (GrowthChartDataModel.getInstance().isValidWeightData()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            // Curve i takes colors.get(i) and the label " " + (i + 1), and its type string becomes
            // the percentile label on its last point.
            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().weight.size(); i++) {
                setData(dataSets, i, GrowthChartDataModel.getInstance().getOrg().weight.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().weight.get(i).months, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().weight.get(i).type, true);
            }
            // With the Standard unit this label reads "Weight (lbs)", otherwise "Weight (kg)".
            LineChart chart = configureChart(mChartContainer, "Weight/Age Chart", "Weight" + SPACE + "(" + getUnit("Weight") + ")", ageTitle);
            setDataInChart(chart, dataSets);
            if (GrowthChartDataModel.getInstance().isValidWeightVitals()) {
                // The vitals dataset is added to the same list after the chart data was created
                // from it; setMinMaxOnChart then widens the axes so measurements outside the
                // reference range stay visible.
                setVitalsData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.weight, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.weight, true);
            }
            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().weight);
        }


        if (GrowthChartDataModel.getInstance().isValidBMIData()) {
            // The BMI unit comes from the first vital's tooltipUnit; with no BMI vitals, the label
            // reads "BMI ()".
            String bmiUnit = NONE;

            if (GrowthChartDataModel.getInstance().isValidBMIVitals()) {
                bmiUnit = GrowthChartDataModel.getInstance().response.data.vitals.bmi.get(0).tooltipUnit;
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().bmi.size(); i++) {
                setData(dataSets, i, GrowthChartDataModel.getInstance().getOrg().bmi.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().bmi.get(i).months, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().bmi.get(i).type, true);
            }

            LineChart chart = configureChart(mChartContainer, "BMI/Age Chart", "BMI" + SPACE + "(" + bmiUnit + ")",
                    ageTitle);

            setDataInChart(chart, dataSets);
            if (GrowthChartDataModel.getInstance().isValidBMIVitals()) {
                setVitalsData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.bmi, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.bmi, true);
            }
            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().bmi);
        }

        if (GrowthChartDataModel.getInstance().isValidLengthData()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().length.size(); i++) {
                setData(dataSets, i, GrowthChartDataModel.getInstance().getOrg().length.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().length.get(i).months, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().length.get(i).type, true);
            }

            LineChart chart = configureChart(mChartContainer, "Length/Age Chart", "Length(" + getUnit("Length") + ")",
                    ageTitle);

            setDataInChart(chart, dataSets);
            if (GrowthChartDataModel.getInstance().isValidLengthVitals()) {
                setVitalsData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.height, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.height, true);
            }

            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().length);
        }

        if (GrowthChartDataModel.getInstance().isValidWeightLengthData()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().weightLength.size(); i++) {
                // Every weight/length curve passes count 0, so each dataset label is " 1". The x
                // values come from the curve's weightLength list instead of months, because the x
                // axis is length here.
                setData(dataSets, 0, GrowthChartDataModel.getInstance().getOrg().weightLength.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().weightLength.get(i).weightLength, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().weightLength.get(i).type, true);
            }

            LineChart chart = configureChart(mChartContainer, "Weight/Length Chart", "Weight(" + getUnit("Weight") + ")",
                    "Length(" + getUnit("Length") + ")");

            setDataInChart(chart, dataSets);

            if (GrowthChartDataModel.getInstance().response.data.vitals != null && GrowthChartDataModel.getInstance().isValidWeightLengthVitals()) {
                setVitalsCombinedData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.weightLength.height,
                        GrowthChartDataModel.getInstance().response.data.vitals.weightLength.weight, Color.BLACK);
                // setMax is false, so the x maximum grows by 0.5 unconditionally, and the length
                // maximum below may then raise it further.
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.weightLength.weight, false);
                // the x axis shows length here, so stretch it to the largest measured length
                float maxVitalValueHeight = getMaxVitalValue(GrowthChartDataModel.getInstance().response.data.vitals.weightLength.height,
                        true);
                if(chart.getXAxis().getAxisMaximum() < maxVitalValueHeight) {
                    chart.getXAxis().setAxisMaximum(maxVitalValueHeight);
                    chart.getXAxis().setAxisMaximum(maxVitalValueHeight);
                }
            }

            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().weightLength);
        }

        if (GrowthChartDataModel.getInstance().isValidHeadCircumferenceData()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().hc.size(); i++) {
                setData(dataSets, i, GrowthChartDataModel.getInstance().getOrg().hc.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().hc.get(i).months, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().hc.get(i).type, true);
            }

            // The head-circumference unit is fixed at cm and does not follow the Standard/Metric
            // filter.
            LineChart chart = configureChart(mChartContainer, "Head Circumference Chart", "Head Circumference Chart" + SPACE + "(cm)",
                    ageTitle);

            setDataInChart(chart, dataSets);
            if (GrowthChartDataModel.getInstance().isValidHCVitals()) {
                setVitalsData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.hc, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.hc, true);
            }

            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().hc);
        }


        if (GrowthChartDataModel.getInstance().isValidStatureData()) {
            String statureUnit = NONE;

            if (GrowthChartDataModel.getInstance().isValidStatureVitals()) {
                // As with BMI, the stature unit comes from the first measured vital and is empty
                // when there are none.
                statureUnit = GrowthChartDataModel.getInstance().response.data.vitals.stature.get(0).tooltipUnit;
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().stature.size(); i++) {
                setData(dataSets, i, GrowthChartDataModel.getInstance().getOrg().stature.get(i).values,
                        GrowthChartDataModel.getInstance().getOrg().stature.get(i).months, colors.get(i), false,
                        GrowthChartDataModel.getInstance().getOrg().stature.get(i).type, true);
            }

            LineChart chart = configureChart(mChartContainer, "Stature/Age Chart", "Stature" + SPACE + "(" + statureUnit + ")",
                    ageTitle);
            setDataInChart(chart, dataSets);

            if (GrowthChartDataModel.getInstance().isValidStatureVitals()) {
                setVitalsData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.stature, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.stature, true);
            }

            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().stature);
        }

        if (GrowthChartDataModel.getInstance().isValidWeightStatureData()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            for (int i = 0; i < GrowthChartDataModel.getInstance().getOrg().weightStature.size(); i++) {
                GrowthChartDataModel.ChartData chartData = GrowthChartDataModel.getInstance().getOrg().weightStature.get(i);
                setData(dataSets, i, chartData.values,
                        chartData.weightLength, colors.get(i), false,
                        chartData.type, true);
            }

            // The x-axis title uses the lengthUnit of the first reference curve.
            String stature = "Stature(" + GrowthChartDataModel.getInstance().getOrg().weightStature.get(0).lengthUnit + ")";

            LineChart chart = configureChart(mChartContainer, "Weight/Stature Chart", "Weight" + SPACE + "(" + getUnit(
                    "Weight") + ")", stature);

            setDataInChart(chart, dataSets);

            if (GrowthChartDataModel.getInstance().isValidWeightStatureVitals()) {
                // Each point pairs a stature measurement (x) with the weight at the same index
                // (y); see setVitalsCombinedData.
                setVitalsCombinedData(chart, dataSets, GrowthChartDataModel.getInstance().response.data.vitals.weightStature.height,
                        GrowthChartDataModel.getInstance().response.data.vitals.weightStature.weight, Color.BLACK);
                setMinMaxOnChart(chart, GrowthChartDataModel.getInstance().response.data.vitals.weightStature.weight, true);
            }

            setChartLegends(chart, GrowthChartDataModel.getInstance().getOrg().weightStature);
        }
    }

    /**
     * Widens the chart so every vital fits. For example, with a right-axis maximum of 20 and a
     * largest vital of 22.5, both y axes get 22.5; with an axis minimum of 2.0 and a smallest
     * vital of 1.8, both get 1.7. With setMax, the x axis grows only if the oldest age exceeds it
     * (25 months against 24 gives 25.5); without it, the x maximum always grows by 0.5.
     */
    private void setMinMaxOnChart(LineChart chart, ArrayList<PatientVitalsModel.VitalValue> vitals, boolean setMax) {
        if (ListUtil.isValidArrayList(vitals)) {
            float maxValue = getMaxVitalValue(vitals, true);

            if (chart.getAxisRight().getAxisMaximum() < maxValue) {
                chart.getAxisRight().setAxisMaximum(maxValue);
                chart.getAxisLeft().setAxisMaximum(maxValue);
            }

            float minValue = getMaxVitalValue(vitals, false);

            if (minValue < chart.getAxisRight().getAxisMinimum()) {
                chart.getAxisRight().setAxisMinimum(minValue - 0.1f);
                chart.getAxisLeft().setAxisMinimum(minValue - 0.1f);
            }

            if(setMax) {
                float max = getMaxMonth(vitals);

                if (max > chart.getXAxis().getAxisMaximum()) {
                    chart.getXAxis().setAxisMaximum(max + 0.5f);
                }
            }
            else {
                chart.getXAxis().setAxisMaximum(chart.getXAxis().getAxisMaximum() + 0.5f);
            }
        }
    }

    /**
     * Starts from 0, so an empty list or all-negative ages give 0, which is never above an
     * existing x maximum.
     */
    private float getMaxMonth(ArrayList<PatientVitalsModel.VitalValue> vitals) {
        float maxMonth = 0;

        if (ListUtil.isValidArrayList(vitals)) {
            for (PatientVitalsModel.VitalValue vital : vitals) {
                if (Util.getFloatValue(vital.ageMonths) > maxMonth) {
                    maxMonth = Util.getFloatValue(vital.ageMonths);
                }
            }
        }

        return maxMonth;
    }

    /**
     * Custom entries replace the computed legend, so only the reference curves are listed and the
     * vitals dataset gets no entry. Each label is the curve's type with its first letter
     * capitalised, in the same color index used by setData.
     */
    private void setChartLegends(LineChart chart, ArrayList<GrowthChartDataModel.ChartData> list) {
        ArrayList<LegendEntry> legendEntryArrayList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            LegendEntry legendEntry = new LegendEntry();
            legendEntry.label = TextUtils.makeFirstLetterCapital(list.get(i).type);
            legendEntry.formColor = colors.get(i);
            legendEntryArrayList.add(legendEntry);
        }

        chart.getLegend().setCustom(legendEntryArrayList);
    }

    // returns the largest value when maxValue is true, otherwise the smallest
    private float getMaxVitalValue(ArrayList<PatientVitalsModel.VitalValue> list, boolean maxValue) {
        // The max branch starts at 0, so an all-negative list returns 0; the min branch starts
        // from the first element, so [3.2, 2.9, 4.1] gives 2.9. Float.parseFloat throws on a
        // non-numeric or null value.
        float maxNum = 0;

        if (ListUtil.isValidArrayList(list)) {
            if(maxValue) {
                for (PatientVitalsModel.VitalValue vital : list) {
                    if (Float.parseFloat(vital.value) > maxNum) {
                        maxNum = Float.parseFloat(vital.value);
                    }
                }
            } else {
                maxNum = Float.parseFloat(list.get(0).value);

                for (PatientVitalsModel.VitalValue vital : list) {
                    if (Float.parseFloat(vital.value) < maxNum) {
                        maxNum = Float.parseFloat(vital.value);
                    }
                }
            }
        }

        return maxNum;
    }

    /**
     * Maps a label to its unit text for the current filter: Standard gives "lbs" or "ft",
     * otherwise "kg" or "cm"; any other type gives NONE.
     */
    private String getUnit(String type) {
        if (TextUtils.areTwoStrEqIgnore(type, "Weight")) {
            return GrowthChartFiltersModel.getInstance().isStandard() ? "lbs" : "kg";
        } else if (TextUtils.areTwoStrEqIgnore(type, "Length")) {
            return GrowthChartFiltersModel.getInstance().isStandard() ? "ft" : "cm";
        }
        return NONE;
    }

    /**
     * Wraps the datasets in LineData, installs the tap handler and styles the legend. Reference
     * curve entries carry no data object, so tapping them shows nothing. Vitals points carry a
     * VitalValue from setVitalsData or a two-element list from setVitalsCombinedData, and both
     * reach showDialogOfVital as a list.
     */
    private void setDataInChart(LineChart mChart, ArrayList<ILineDataSet> dataSets) {
        LineData data = new LineData(dataSets);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e != null && e.getData() != null) {
                    if (e.getData() instanceof PatientVitalsModel.VitalValue) {
                        PatientVitalsModel.VitalValue value = (PatientVitalsModel.VitalValue) e.getData();
                        ArrayList<PatientVitalsModel.VitalValue> list = new ArrayList<>();
                        list.add(value);
                        showDialogOfVital(list);
                    } else if (e.getData() instanceof ArrayList) {
                        // The list always comes from setVitalsCombinedData, which stores
                        // VitalValue items only, so the unchecked cast holds.
                        ArrayList<PatientVitalsModel.VitalValue> list = (ArrayList<PatientVitalsModel.VitalValue>) e.getData();
                        showDialogOfVital(list);
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(Color.BLACK);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextSize(12);
        // Legend settings are applied here, but setChartLegends replaces the entries later.
        l.setDrawInside(true);
        mChart.setData(data);
    }

    /**
     * One value shows age, date, percentile and that value. Two values are the [height, weight]
     * pair from the combined charts: the date and age come from the first, the percentile from the
     * second, and both values are listed. Any other size shows no dialog.
     */
    private void showDialogOfVital(ArrayList<PatientVitalsModel.VitalValue> value) {
        if (ListUtil.isSizeOne(value)) {
            DateTimeUtil.getAgeRelative(mSelectedPatient.dob,
                    DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", value.get(0).datetime),
                    "yyyy-MM-dd");
            DialogUtil.showHtmlInfoDialog(getAct(), "Vital", "Age" + Constants.COLON + SPACE +
                    value.get(0).ageWeeksDays + "<br>Date" + Constants.COLON + SPACE + DateTimeUtil.getDisplayDate(value.get(0).datetime) +
                    getPercentileValue(value.get(0).percentile) + getVitalValue(value.get(0)));
        } else if (ListUtil.getListSize(value) == 2) {
            DialogUtil.showHtmlInfoDialog(getAct(), "Vital", "Age" + Constants.COLON + SPACE +
                    value.get(0).ageWeeksDays + "<br>Date" + Constants.COLON + SPACE + DateTimeUtil.getDisplayDate(value.get(0).datetime) +
                    getPercentileValue(value.get(1).percentile) + getVitalValue(value.get(0)) + getVitalValue(value.get(1)));
        }
    }

    /**
     * Builds an HTML line such as "<br>title: value unit". Only when the filter unit equals
     * "Standard", ignoring case, is the sub-value with its own unit appended. If the main value is
     * invalid but a sub-value exists, the result starts with the sub-value alone. A null vital
     * gives NONE.
     */
    private String getVitalValue(PatientVitalsModel.VitalValue vital) {
        if (null != vital) {
            if (TextUtils.areTwoStrEqIgnore(GrowthChartFiltersModel.getInstance().unit, "Standard")) {
                String vitalValue = NONE;

                if (isTextValid(vital.value)) {
                    vitalValue = ("<br>" + TextUtils.getValidText(vital.title) + Constants.COLON + SPACE + VitalsUtil.getDoubleValueDecimal(vital.value, 2)
                            + SPACE + vital.unit);
                }

                if (isTextValid(vital.subVal)) {
                    vitalValue += (SPACE + VitalsUtil.getDoubleValueDecimal(vital.subVal, 2) + SPACE + vital.subUnit);
                }

                return vitalValue;
            } else {
                if (isTextValid(vital.value)) {
                    return "<br>" + TextUtils.getValidText(vital.title) + Constants.COLON + SPACE + VitalsUtil.getDoubleValueDecimal(vital.value, 2)
                            + SPACE + vital.unit;
                }
            }
        }

        return NONE;
    }

    /**
     * A null percentile adds nothing; otherwise it adds an HTML line break plus the value
     * formatted to two decimals.
     */
    private String getPercentileValue(String percentileValue) {
        if (null != percentileValue) {
            return "<br>Percentile" + COLON_SPACE + VitalsUtil.getDoubleValueDecimal(percentileValue, 2);
        }
        return NONE;
    }

    /**
     * Writes into the left or right label of a two-label row inside root; a color of -1 is white.
     */
    private void setRLText(View root, int id, boolean right, String text, int color) {
        TextView leftTV = ListItemUtil.get2LabelTV(root, id, right);
        leftTV.setText(text);
        leftTV.setTextColor(color);
    }

    /**
     * Turns one reference curve into a cubic line dataset by pairing values1[i] with months[i], so
     * months must have at least as many elements as values1, or get throws. drawCircle true shows
     * circles on a transparent line, and false draws a plain colored line. The label is " " +
     * (count + 1), so count 0 gives " 1".
     */
    private void setData(ArrayList<ILineDataSet> dataSets, int count, List<Float> values1, ArrayList<Float> months, int color,
                         boolean drawCircle,
                         String legend, boolean isFixValue) {
        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < values1.size(); i++) {
            values.add(new Entry(months.get(i), values1.get(i)));
        }

        LineDataSet d = new LineDataSet(values, " " + (count + 1));
        d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        d.setCubicIntensity(.2f);

        d.setDrawFilled(false);
        d.setDrawCircles(false);

        if (drawCircle) {
            d.setCircleColor(color);
            d.setCircleRadius(3);
            d.setColor(Color.TRANSPARENT);
        } else {
            d.setColor(color);
        }
        d.setLineWidth(1f);
        d.setHighLightColor(color);
        d.setDrawValues(true);
        // only the last point of each curve shows its percentile label
        d.setValueFormatter((value, entry, dataInd, viewPortHandler) -> {
            // The lookup compares against this curve's own entry list, so only its final point
            // returns the legend text and every other point returns an empty string.
            if (values.indexOf(entry) == values.size() - 1) {
                return TextUtils.getValidText(legend) + "  ";
            }
            return "";
        });
        d.setDrawHorizontalHighlightIndicator(false);

        // The dataset is added before its text size is set; it is the same object, so the size
        // still applies when drawn.
        dataSets.add(d);
        d.setValueTextSize(9f);

    }

    /**
     * Plots the patient's measurements with age in months as x and the value as y. Each Entry
     * carries its VitalValue so the tap handler can show details. A zero line width with circles
     * enabled makes the points appear as dots. An empty list adds nothing.
     */
    public void setVitalsData(LineChart mChart, ArrayList<ILineDataSet> dataSets, ArrayList<PatientVitalsModel.VitalValue> vitals, int color) {
        ArrayList<Entry> values = new ArrayList<>();

        if (!ListUtil.isValidArrayList(vitals)) {
            return;
        }

        Date dobDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", mSelectedPatient.dob);

        for (int i = 0; i < vitals.size(); i++) {
            Date vitlDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", vitals.get(i).datetime);
            Math.abs(vitlDate.getTime() - dobDate.getTime());
            // TextUtils.getFloatVal parses the age and value strings; the same VitalValue is kept
            // as the entry's data object.
            Entry e = new Entry(TextUtils.getFloatVal(vitals.get(i).ageMonths), TextUtils.getFloatVal(vitals.get(i).value), vitals.get(i));
            values.add(e);
        }

        Logger.log(values);
        LineDataSet d = new LineDataSet(values, "Vitals");
        d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        d.setCubicIntensity(.2f);
        d.setDrawFilled(false);
        d.setDrawCircles(true);
        d.setCircleColorHole(color);
        d.setCircleColor(color);
        d.setCircleRadius(3);
        d.setColor(color);
        d.setDrawValues(false);
        d.setLineWidth(0f);
        d.setHighLightColor(Color.BLUE);
        d.setDrawHorizontalHighlightIndicator(true);

        dataSets.add(d);
        d.setValueTextSize(9f);
    }

    /**
     * Pairs height[i] with weight[i] by index and trims to the shorter list, so 3 heights and 2
     * weights give 2 points. Each point has length as x and weight as y and carries the [height,
     * weight] pair for the dialog. An empty height list adds nothing.
     */
    public void setVitalsCombinedData(LineChart mChart, ArrayList<ILineDataSet> dataSets,
                                      ArrayList<PatientVitalsModel.VitalValue> height, ArrayList<PatientVitalsModel.VitalValue>
                                              weight, int color) {
        ArrayList<Entry> values = new ArrayList<>();

        if (!ListUtil.isValidArrayList(height)) {
            return;
        }

        int listSize = height.size();

        if (listSize > weight.size()) {
            listSize = weight.size();
        }

        for (int i = 0; i < listSize; i++) {
            ArrayList<PatientVitalsModel.VitalValue> list = new ArrayList<>();
            list.add(height.get(i));
            list.add(weight.get(i));
            Entry e = new Entry(TextUtils.getFloatVal(height.get(i).value), TextUtils.getFloatVal(weight.get(i).value), list);
            values.add(e);
        }

        // Sorting by x (length) is needed because the chart library expects entries in ascending x
        // order for drawing and tap lookup; measurement order is by index, not by length.
        Collections.sort(values, (e1, e2) -> Float.valueOf(e1.getX()).compareTo(e2.getX()));

        Logger.log(values);
        LineDataSet d = new LineDataSet(values, "Vitals");
        d.setMode(LineDataSet.Mode.STEPPED);
        d.setCubicIntensity(.2f);
        d.setDrawFilled(false);
        d.setDrawCircles(true);
        d.setCircleColor(color);
        d.setCircleColorHole(color);
        d.setCircleRadius(3);
        d.setColor(color);
        d.setDrawValues(false);
        d.setLineWidth(0f);
        d.setHighLightColor(color);
        d.setDrawHorizontalHighlightIndicator(true);

        dataSets.add(d);
        d.setValueTextSize(9f);
    }


    /**
     * Clears the cached chart data, shows the current segment and filters in the detail row, and
     * sends the table request. The vital filters' toString has its commas turned into line breaks.
     * The request holds pid, the segment key, the list of vital keys, the organisation, and the
     * unit in lower case (for example "Standard" becomes "standard").
     */
    private void getTableData() {
        GrowthChartDataModel.getInstance().onClearData();
        setRLText(mAQuery.id(R.id.ll_chart_filters).getView(), R.id.ll_2label_detail, false, GrowthChartFiltersModel.getInstance().ageSegment.toString(),
                getColor(R.color.dGray));
        setRLText(mAQuery.id(R.id.ll_chart_filters).getView(), R.id.ll_2label_detail, true, GrowthChartFiltersModel.getInstance().chartFilter.toString().replace(",", "\n"),
                getColor(R.color.dGray));

        try {
            JSONObject jobj = new JSONObject();
            jobj.put("pid", getPatPid());
            jobj.put("age", TextUtils.getValidText(GrowthChartFiltersModel.getInstance().ageSegment.key));
            jobj.put("vitals", ListUtil.getListByKey(GrowthChartFiltersModel.getInstance().chartFilter, "key"));
            jobj.put("org", GrowthChartFiltersModel.getInstance().org);
            jobj.put("show_records", TextUtils.getValidText(GrowthChartFiltersModel.getInstance().unit).toLowerCase());
            mService.growthTable(jobj, new CallBack(this, "growthTableCallBack"), true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Resets zoom, drops the values and the x formatter, then clears and redraws. A null chart or
     * a chart without line data is left untouched.
     */
    private void clearChart(LineChart chart) {
        if (chart != null)
            if (chart.getLineData() != null) {
                chart.fitScreen();
                if (chart.getData() != null) {
                    ((LineData) chart.getData()).clearValues();
                }
                chart.getXAxis().setValueFormatter(null);
                chart.notifyDataSetChanged();
                chart.clear();
                chart.invalidate();
            }
    }

    /**
     * The response is stored in the shared model first, so setChartData reads it from there. Only
     * a valid code merges the filters, removes the old chart views and draws new ones; on any
     * other code the views already drawn stay in place and print stays as it was.
     */
    public void growthTableCallBack(Object caller, Object object) {
        GrowthChartDataModel.getInstance().setList((GrowthChartDataModel) object);
        if (ServiceUtil.isValidCode(GrowthChartDataModel.getInstance().response.code)) {
            GrowthChartFiltersModel.getInstance().consolidateData();
            mChartContainer.removeAllViews();
            setChartData();

            if (mPrintMenu != null) {
                mPrintMenu.setVisible(true);
            }
        }
    }

    /**
     * On a valid code the uuid returned by the upload opens in the document viewer, tagged as
     * coming from the growth chart.
     */
    public void pdfCallback(Object caller, Object object) {
        DUploadFileModel.getInstance().setList((DUploadFileModel) object);
        if (ServiceUtil.isValidCode(DUploadFileModel.getInstance().response.code)) {
            DocumentsUtil.invokeViewPdf(getAct(), "FROM_GROWTH_CHART",
                    DUploadFileModel.getInstance().response.data.uuid);
        }
    }

    /**
     * Filters are initialised from the patient's date of birth before checkOrg, so the radio group
     * reflects a real organisation; the listener is attached after that, and then data is
     * requested.
     */
    public void growthSettingsCallBack(Object caller, Object object) {
        GrowthChartSettingsModel.getInstance().setList((GrowthChartSettingsModel) object);
        if (ServiceUtil.isValidCode(GrowthChartSettingsModel.getInstance().response.code)) {
            GrowthChartFiltersModel.getInstance().initFilters(mSelectedPatient.dob);
            checkOrg();
            configureRadio();
            getTableData();
        }
    }

    /**
     * Stores a general response in the shared GeneralModel and evaluates its code.
     */
    public void growthChartsCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        ServiceUtil.isValidCode(GeneralModel.getInstance().response.code);
    }

    /**
     * Returns file paths in the same order as the models, which keeps the PDF pages in the task's
     * fixed order; a null or empty list gives a new empty list.
     */
    public ArrayList<String> getFileArray(ArrayList<ChartPrintModel> charts) {
        if (ListUtil.isValidArrayList(charts)) {
            ArrayList<String> value = new ArrayList<>();
            for (ChartPrintModel chartPrintModel : charts) {
                value.add(chartPrintModel.filePath);
            }
            return value;
        }

        return new ArrayList<>();
    }


}
