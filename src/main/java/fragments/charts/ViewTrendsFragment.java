/*
 * Shows a patient's lab or vitals readings as a grid with one column per reading date and one row
 * per lab item, plus a fixed left column of item titles and a fixed header row of dates that
 * scrolls in step with the data. The fragment arguments give a category id, a date range and a
 * category name, and onViewCreated uses them to request data points from LabService.
 * getDataPointsCallBack stores the result in the shared LabDataPointsModel singleton and rebuilds
 * all three tables. Tapping a title row slides up a ViewFlipper chart panel and requests trend
 * data for that item. The options menu opens a date-range filter dialog and a category picker, and
 * each of them reloads the grid.
 */
package fragments.charts;

import activities.DocToMeApplication;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.charts.models.LabCategory;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Labs.LabDataPointsModel;
import models.Labs.LabTrendsModel;
import models.Labs.LabsTrendCodeModel;
import models.VitalValues;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.AppifyAnimations;
import util.utilities.CustomHorizontalScrollView;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.navDrawer.NavToolBar;

public class ViewTrendsFragment extends BaseFragment implements Animation.AnimationListener {

    public static final String DATE_PICKER_TAG = "datePicker";

    private AQuery mAQuery;

    private ViewFlipper mFlipper;
    private Button btnSlideUp, btnSlideDown;
    boolean toggleBit = true;
    private LabService labService;

    /**
     * Request parameters for the current grid. Dates are yyyy-MM-dd strings, which the filter
     * dialog splits on '-' into year, month and day. paramStartDate is overwritten on each
     * successful load with the date of the last returned column.
     */
    private String paramCategory = "";
    private String paramStartDate = "";
    private String paramEndDate = "";
    private String paramCatName = "";
    private TableLayout tableLayout;
    private TableLayout leftHeaderLayout;
    private TableLayout titleLayout;
    private CustomHorizontalScrollView dataScrollView;
    private HorizontalScrollView titleScrollView;
    /**
     * Set to true when a title row slides the chart panel up, and cleared by the slide-down
     * button.
     */
    boolean isChartVisible = false;
    private String chartLabel = "";
    private Button btnStartDate;
    private Button btnEndDate;
    private MenuItem mFilterMenuItem, mLabCodesMenuItem;
    private ViewGroup chartContainer;
    /**
     * Categories handed over through the hosting activity's intent extra PassCatListKey. They are
     * the source of the names offered in the category picker.
     */
    private ArrayList<LabCategory> mSelectedCatList;

    /**
     * Maps a category name to its id for the picker. Because it is a HashMap, the picker shows
     * names in hash order rather than list order, and a repeated name keeps the last id put.
     */
    private Map<String, String> mCatObjects = new HashMap<>();

    /**
     * Packs the four values into the arguments bundle. onCreate reads them back under the same
     * keys, so the keys in both places must match.
     */
    public static ViewTrendsFragment getInstance(String catId, String startDate,
                                                 String endDate, String catName) {

        ViewTrendsFragment fragment = new ViewTrendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catId", catId);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putString("catName", catName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so the first load in onViewCreated and every later request can use it.
        labService = new LabService(getActivity());

        if (getArguments() != null) {
            // The selected patient is read together with the arguments. Its pid goes into every
            // LabService request and into onPause.
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            paramCategory = getArguments().getString("catId");
            paramStartDate = getArguments().getString("startDate");
            paramEndDate = getArguments().getString("endDate");
            paramCatName = getArguments().getString("catName");
        }
        // The category list comes from the activity intent, not from the fragment arguments. The
        // unchecked cast assumes the extra is an ArrayList of LabCategory.
        if (getActivity().getIntent() != null && (getActivity().getIntent()
                .hasExtra("PassCatListKey"))) {
            mSelectedCatList = (ArrayList<LabCategory>) getActivity().getIntent().getExtras().get(
                    "PassCatListKey");
        }
        // Needed so that onCreateOptionsMenu runs and installs the filter and category items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lab_trends, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        // Records in the app preferences that the lab trends screen is active.
        DocToMeApplication.prefs.setIsLabTrends(true);
        mFlipper = (ViewFlipper) mAQuery.id(R.id.flipperCharts).getView();
        btnSlideDown = (Button) mAQuery.id(R.id.btnSlideDown).getButton();
        btnSlideUp = (Button) mAQuery.id(R.id.btnSlideUp).getButton();
        tableLayout = (TableLayout) mAQuery.id(R.id.labTable).getView();
        leftHeaderLayout = (TableLayout) mAQuery.id(R.id.leftHeadersTable).getView();
        dataScrollView = (CustomHorizontalScrollView) mAQuery.id(R.id.horizontalScroll).getView();
        titleScrollView = (HorizontalScrollView) mAQuery.id(R.id.titleScroll).getView();
        titleLayout = (TableLayout) mAQuery.id(R.id.titleTable).getView();
        chartContainer = (ViewGroup) mAQuery.id(R.id.chartContainer).getView();

        // The first load uses the argument values. Its result arrives asynchronously in
        // getDataPointsCallBack, which fills the tables.
        loadDataPoints(paramCategory, paramStartDate, paramEndDate);

        btnSlideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the no-data text, which getChartsCallBack may have shown for an empty
                // chart. The button is then disabled for 2000 ms so that repeated taps do not
                // restart the slide-down animation while it runs.
                mAQuery.id(R.id.noDateFound).getTextView().setVisibility(View.GONE);
                btnSlideDown.setEnabled(false);
                btnSlideDown.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSlideDown.setEnabled(true);
                    }
                }, 2000);
                AppifyAnimations.animateDown(mFlipper);
                isChartVisible = false;
            }
        });

        // Two-way scroll sync. The data view's custom listener copies its x offset into the title
        // strip, and the title strip's scroll-changed observer copies it back. This keeps each
        // date header above its data column, and writing back the same offset causes no further
        // change.
        dataScrollView.setOnHorizontalScrollListener(new CustomHorizontalScrollView.
                OnHorizontalScrollListener() {
            @Override
            public void updateScrollPosition(int l, int t, int oldl, int oldt) {
                titleScrollView.setScrollX(l);
            }
        });
        titleScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dataScrollView.setScrollX(titleScrollView.getScrollX());
            }
        });
        // The title strip is disabled and has no scrollbar, so the user can move it only through
        // the data scroll view.
        titleScrollView.setSmoothScrollingEnabled(false);
        titleScrollView.setEnabled(false);
        titleScrollView.setHorizontalScrollBarEnabled(false);
        // Clears the shared animation-complete listener in AppifyAnimations before this screen
        // runs its flipper animations.
        AppifyAnimations.setOnAnimationCompleteListener(null);
        // Both navigation drawers are locked and the top menu button is hidden while the trends
        // screen is shown.
        NavToolBar.getInstance().lockRightDrawer();
        NavToolBar.getInstance().lockLeftDrawer();
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or by other fragments, so that only the trends menu
        // appears.
        menu.clear();
        inflater.inflate(R.menu.menu_trends, menu);

        mFilterMenuItem = menu.findItem(R.id.action_filter_trends);
        mLabCodesMenuItem = menu.findItem(R.id.action_lab_codes);
        // The category picker is hidden for the Vitals category. The comparison ignores case, so
        // "vitals" also matches.
        if (paramCatName.equalsIgnoreCase("Vitals")) {
            mLabCodesMenuItem.setVisible(false);
        } else {
            mLabCodesMenuItem.setVisible(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mLabCodesMenuItem != null) {
            // The category item's title shows the current category name. populateLabCategories
            // changes the title after each pick.
            mLabCodesMenuItem.setTitle(paramCatName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_filter_trends:
                showChartFilterDialog();
                return true;

            case R.id.action_lab_codes:
                // The Vitals check is repeated here, so the picker can never open for Vitals even
                // if the item were shown.
                if (!paramCatName.equalsIgnoreCase("Vitals")) populateLabCategories();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Vitals gets its own action bar title; every other category is titled Lab Trends.
        if (paramCatName.equalsIgnoreCase("Vitals")) {
            setActionBarTitle("Vitals ", null, false);
        } else {
            setActionBarTitle("Lab Trends", null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the header image for the selected patient when the screen is paused.
        setHeaderImage(false, mSelectedPatient.pid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the grid request for a category id and two yyyy-MM-dd dates. The string given to
     * CallBack matches the public method getDataPointsCallBack, so the two names must stay in
     * step.
     */
    private void loadDataPoints(String category,
                                String startDate, String endDate) {
        labService.getLabDataPoints(mSelectedPatient.pid, category,
                startDate, endDate,
                true, new CallBack(this, "getDataPointsCallBack"));
    }

    /**
     * Stores the response in the LabDataPointsModel singleton, which the table builders below
     * read. It then clears all three tables so that a reload replaces the old grid instead of
     * appending to it. The row count comes from the first date's values list, so every date must
     * carry the same number of values in the same order: rows are matched by position, not by
     * code.
     */
    public void getDataPointsCallBack(Object caller, Object dataLabPoints) {

        LabDataPointsModel.getInstance().setList((LabDataPointsModel) dataLabPoints);
        tableLayout.removeAllViews();
        leftHeaderLayout.removeAllViews();
        titleLayout.removeAllViews();

        if (LabDataPointsModel.getInstance().response.data != null &&
                LabDataPointsModel.getInstance().response.data.size() > 0) {

            // With three returned dates, paramStartDate becomes the third entry's date. The filter
            // dialog and the chart requests then start from that date.
            paramStartDate = LabDataPointsModel.getInstance().response.data.get(LabDataPointsModel
                    .getInstance().response.data.size() - 1).date;

            mAQuery.id(R.id.noDateFound).getTextView().setVisibility(View.GONE);
            addLeftHeader(leftHeaderLayout, LabDataPointsModel.getInstance().response
                    .data.get(0).values.size());
            fillTableData();
        } else {
            // The tables are already empty at this point, so only the no-data text is shown and
            // the date header label is hidden.
            mAQuery.id(R.id.noDateFound).getTextView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.lblTitle).getTextView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a single header row in titleLayout with one cell per returned date, in response
     * order. Each cell is 400 px wide, matching the data cells so that columns line up. A null
     * date is formatted from an empty string.
     */
    private void populateHeaders() {
        TableRow titleRow = new TableRow(getActivity());
        titleRow.setLayoutParams(new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        int numberOfRows = LabDataPointsModel.getInstance().response.data.size();
        for (int j = 0; j < numberOfRows; j++) {

            TextView labTime = new TextView(getActivity());
            labTime.setPadding(15, 5, 15, 5);
            labTime.setGravity(Gravity.CENTER);
            labTime.setTextSize(14f);
            labTime.setTextColor(Color.WHITE);
            labTime.setBackgroundColor(getResources()
                    .getColor(com.cocosw.bottomsheet.R.color.cyan_light));
            labTime.setEllipsize(TextUtils.TruncateAt.END);
            labTime.setWidth(400);
            labTime.setText(DateTimeUtil.getTimeFormattedString
                    (LabDataPointsModel.getInstance().response.data.get(j).date != null ?
                            LabDataPointsModel.getInstance().response.data.get(j).date
                            : "", "MM/dd/yyyy"));
            titleRow.addView(labTime);
        }
        mAQuery.id(R.id.lblTitle).getTextView().setVisibility(View.VISIBLE);
        titleLayout.addView(titleRow);
    }


    /**
     * The grid is transposed relative to the response: row i is item i and column j is date j, so
     * cell (i, j) holds data[j].values[i]. populateHeaders runs first so that the date header
     * exists before the data rows are added.
     */
    private void fillTableData() {
        populateHeaders();
        int i = 0, j = 0;
        TableRow tableRow;
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        // A missing or empty data list gives zero rows, which leaves the data table empty.
        int numOfRows = LabDataPointsModel.getInstance().response.data != null &&
                !LabDataPointsModel.getInstance().response.data.isEmpty() ?
                LabDataPointsModel.getInstance().response.data.get(0).values.size() : 0;
        for (i = 0; i < numOfRows; i++) {

            tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(params);

            int numberOfRows = LabDataPointsModel.getInstance().response.data.size();
            for (j = 0; j < numberOfRows; j++) {

                TextView labPoint = new TextView(getActivity());
                labPoint.setPadding(15, 5, 15, 5);
                labPoint.setGravity(Gravity.CENTER);
                labPoint.setBackgroundResource(R.drawable.vitals_table_border);
                labPoint.setTextSize(14f);
                labPoint.setEllipsize(TextUtils.TruncateAt.END);
                labPoint.setWidth(400);
                labPoint.setSingleLine(true);
                // For a range of "70-110", the split yields 70 as rangeFrom and 110 as rangeTo. An
                // empty range, or one without '-', leaves both bounds at 0.
                float rangeFrom = 0f, rangeTo = 0f;
                String rangeValue = LabDataPointsModel.getInstance().response.data.get(j)
                        .values.get(i).range;
                if (!rangeValue.isEmpty()) {
                    String range[] = rangeValue.split("-");
                    if (range.length > 1) {
                        rangeFrom = Float.parseFloat(range[0].toString());
                        rangeTo = Float.parseFloat(range[1].toString());
                    }
                }
                String value = "";
                // A numeric value is redrawn through Float, so "98" is shown as "98.0". It gets
                // the alert icon on the right when it lies outside the range: for example, 120
                // against 70-110 is flagged. A non-numeric value makes parseFloat throw, and the
                // catch then shows the raw text. An empty value shows "-".
                try {
                    if (!LabDataPointsModel.getInstance().response.data.get(j)
                            .values.get(i).value.isEmpty()) {
                        value = LabDataPointsModel.getInstance().response.data.get(j)
                                .values.get(i).value;
                        float enteredValue = Float.parseFloat(value);
                        if (enteredValue < rangeFrom || enteredValue > rangeTo) {
                            labPoint.setText("" + enteredValue);
                            labPoint.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, R.drawable.alert, 0);
                        } else {
                            labPoint.setText("" + enteredValue);
                        }
                    } else {
                        labPoint.setText("-");
                    }
                } catch (Exception e) {
                    if (!value.isEmpty()) {
                        labPoint.setText("" + value);
                    } else {
                        labPoint.setText("-");
                    }
                }

                tableRow.addView(labPoint);
            }
            tableLayout.addView(tableRow);
        }
    }

    /**
     * Adds one clickable title row per item, taking each title and code from the first date's
     * values. Row i therefore lines up with data row i built in fillTableData.
     */
    private void addLeftHeader(TableLayout tableLayout, int items) {
        int i = 0;
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        for (i = 0; i < items; i++) {

            final TableRow row = new TableRow(getActivity());

            row.setLayoutParams(params);

            row.setBackgroundResource(R.drawable.charts_table_border);

            final String finalLabTitle = LabDataPointsModel.getInstance().response.data.
                    get(0).values.get(i).title;
            final String finalCode = LabDataPointsModel.getInstance().response.data.
                    get(0).values.get(i).code;

            TextView LabTitle = new TextView(getActivity());
            LabTitle.setTextSize(14f);
            LabTitle.setPadding(15, 5, 5, 5);
            LabTitle.setTextColor(Color.WHITE);
            LabTitle.setSingleLine(true);
            LabTitle.setGravity(Gravity.LEFT);
            LabTitle.setText(finalLabTitle);
            row.addView(LabTitle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is disabled before the chart request is sent, so that a double tap
                    // cannot send two requests or start two slide-up animations.
                    row.setEnabled(false);
                    mFlipper.setVisibility(View.VISIBLE);
                    AppifyAnimations.animateUp(mFlipper);
                    isChartVisible = true;
                    chartLabel = finalLabTitle;
                    btnSlideDown.setText(chartLabel);
                    // The chart key joins the title and the code with '~'. Title A and code B give
                    // "A~B". The dates are the current paramStartDate and paramEndDate.
                    loadChartsData(finalLabTitle + "~" + finalCode,
                            paramStartDate, paramEndDate);

                    // re-enable the row after a short delay to ignore repeated clicks
                    row.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            row.setEnabled(true);
                        }
                    }, 2000);
                }
            });
            tableLayout.addView(row);
        }
    }

    /**
     * Requests trend-chart data for one item. The reply arrives in the public method
     * getChartsCallBack, whose name must match the string given to CallBack.
     */
    private void loadChartsData(String chartTitle, String startDate,
                                String endDate) {

        labService.getLabTrendCharts(mSelectedPatient.pid, chartTitle,
                startDate, endDate, true,
                new CallBack(this, "getChartsCallBack"));

    }

    /**
     * Stores the reply in the LabTrendsModel singleton. When the reply has data, the no-data text
     * is hidden. When it is empty, the text is shown and any chart views left in chartContainer
     * are removed.
     */
    public void getChartsCallBack(Object caller, Object dataLabTrends) {

        LabTrendsModel.getInstance().setList((LabTrendsModel) dataLabTrends);

        if (LabTrendsModel.getInstance().response.data != null &&
                LabTrendsModel.getInstance().response.data.size() > 0) {

            mAQuery.id(R.id.noDateFound).getTextView().setVisibility(View.GONE);

        } else {
            mAQuery.id(R.id.noDateFound).getTextView().setVisibility(View.VISIBLE);
            if (chartContainer != null && chartContainer.getChildCount() > 0) {
                chartContainer.removeAllViews();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the chart flipper when an animation reported to this listener ends.
        mFlipper.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Builds the date filter dialog. The two date buttons stay disabled until the spinner reaches
     * position 4, which is the custom range. Spinner choices and picked dates are written into
     * paramStartDate and paramEndDate straight away, and Update then reloads the grid.
     */
    private void showChartFilterDialog() {
        final Dialog dialog = new Dialog(getActivity(),
                R.style._AppTheme);
        ColorDrawable dim = new ColorDrawable(Color.BLACK);
        // An alpha of 180 out of 255 gives a mostly opaque black backdrop behind the dialog
        // content.
        dim.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(dim);
        dialog.setContentView(R.layout.lab_charts_filter_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = 300;
        lp.height = 600;
        lp.gravity = Gravity.CENTER;
        Button btnCancel = (Button) dialog
                .findViewById(R.id.btnCancel);
        btnStartDate = (Button) dialog
                .findViewById(R.id.btStartDate);
        btnEndDate = (Button) dialog
                .findViewById(R.id.btEndDate);
        Button btnUpdateChart = (Button) dialog
                .findViewById(R.id.btnUpdateChart);
        final Spinner spinnerCodes = (Spinner) dialog
                .findViewById(R.id.spinnerLabCodes);
        btnStartDate.setEnabled(false);
        btnEndDate.setEnabled(false);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (getActivity(), R.array.trend_filter_array,
                        android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCodes.setAdapter(adapter);

        // A stored date with parts y, m and d is shown on the button as m/d/y. When no start date
        // is stored, the button shows the value of DateTimeUtil.getCurrentDate(true).
        if (!paramStartDate.isEmpty()) {
            String startDate[] = paramStartDate.split("-");
            btnStartDate.setText(startDate[1] + "/" + startDate[2] + "/" + startDate[0]);
        } else {
            btnStartDate.setText(DateTimeUtil.getCurrentDate(true));
        }

        if (!paramEndDate.isEmpty()) {
            String endDate[] = paramEndDate.split("-");
            btnEndDate.setText(endDate[1] + "/" + endDate[2] + "/" + endDate[0]);
        } else {
            btnEndDate.setText(DateTimeUtil.getCurrentDate(true));
        }

        spinnerCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions 0 to 3 set the start date to getCustomDate(-1), (-2), (-7) or (-30)
                // and the end date to getCustomDate(0). Position 4 only enables the date buttons.
                // These fields change as soon as a choice is made, so Cancel does not restore the
                // earlier values.
                switch (i) {
                    case 0:
                        paramStartDate = DateTimeUtil.getCustomDate(-1);
                        paramEndDate = DateTimeUtil.getCustomDate(0);
                        break;

                    case 1:
                        paramStartDate = DateTimeUtil.getCustomDate(-2);
                        paramEndDate = DateTimeUtil.getCustomDate(0);

                        break;

                    case 2:
                        paramStartDate = DateTimeUtil.getCustomDate(-7);
                        paramEndDate = DateTimeUtil.getCustomDate(0);
                        break;

                    case 3:
                        paramStartDate = DateTimeUtil.getCustomDate(-30);
                        paramEndDate = DateTimeUtil.getCustomDate(0);
                        break;

                    case 4:
                        btnStartDate.setEnabled(true);
                        btnEndDate.setEnabled(true);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker writes into the given button. The custom listener on the shared
                // DateTimePickerUtil instance then converts that button's MM/dd/yyyy text to
                // yyyy-MM-dd. Each click replaces the listener, so start and end picks update only
                // their own field.
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),
                        btnStartDate, false, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil
                        .OnDateSetCustomListener() {
                    @Override
                    public void onDateSetCustom() {
                        paramStartDate = DateTimeUtil.getFormattedDate
                                ("MM/dd/yyyy", "yyyy-MM-dd", btnStartDate.getText() + "");
                    }
                });
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),
                        btnEndDate, false, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil
                        .OnDateSetCustomListener() {
                    @Override
                    public void onDateSetCustom() {
                        paramEndDate = DateTimeUtil.getFormattedDate
                                ("MM/dd/yyyy", "yyyy-MM-dd", btnEndDate.getText() + "");
                    }
                });

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnUpdateChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The Date Range choice is matched by its text, ignoring case. The button texts
                // are turned from m/d/y into y-m-d: "3/15/y" becomes "y-3-15". Any other choice
                // reloads with the preset dates already stored in the fields.
                if (spinnerCodes.getSelectedItem().toString().equalsIgnoreCase("Date Range")) {
                    String start[] = btnStartDate.getText().toString().split("/");
                    String end[] = btnEndDate.getText().toString().split("/");
                    String startDate = start[2] + "-" + start[0] + "-" + start[1];
                    String endDate = end[2] + "-" + end[0] + "-" + end[1];
                    loadDataPoints(paramCategory, startDate, endDate);
                } else {
                    loadDataPoints(paramCategory, paramStartDate, paramEndDate);
                }
            }
        });

        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Requests the patient's lab trend codes. getTrendCodesCallBack stores the reply in the
     * LabsTrendCodeModel singleton, and the two names must match.
     */
    private void loadLabCodes() {
        labService.getLabTrendCodes(mSelectedPatient.pid, false,
                new CallBack(this, "getTrendCodesCallBack"));
    }

    public void getTrendCodesCallBack(Object caller, Object dataLabTrendCodes) {
        LabsTrendCodeModel.getInstance().setList((LabsTrendCodeModel) dataLabTrendCodes);
    }

    /*
     * Converts lab trend units into VitalValues entries.
     */
    private ArrayList<VitalValues> getCustomDataList(ArrayList<LabTrendsModel.TrendUnit> tempList) {
        // Builds one VitalValues per unit, with the unit's date as its timestamp. The inner loop
        // overwrites value, range and unit on each pass, so only the unit's last value is kept. A
        // unit with no values yields an entry that holds only the timestamp.
        ArrayList<VitalValues> dataList = new ArrayList<>();
        VitalValues vitalValues;
        for (LabTrendsModel.TrendUnit unit : tempList) {
            vitalValues = new VitalValues();
            vitalValues.setTimestamp(unit.date);
            for (VitalValues trendValues : unit.values) {
                vitalValues.setValue(trendValues.getValue());
                vitalValues.range = trendValues.range;
                vitalValues.unit = trendValues.getUnit();

            }
            dataList.add(vitalValues);
        }
        return dataList;
    }

    /**
     * Checks whether a value lies within the given normal range.
     *
     * @param vitalValue actual value of vitalObject
     * @param ranges     range to test against, e.g. "<120", ">120" or "120-180"
     * @return true if the value is normal for the given range
     */
    private boolean isValueNormal(float vitalValue, String ranges) {
        // A null or empty range counts as normal. The symbol is assumed to be the first character,
        // so substring(1) turns "<120" into "120". With "<120", 119 is normal and 120 is not. With
        // ">120", 120 is not normal and 121 is. With "120-180", both 120 and 180 are normal. '<'
        // is checked before '>', and '>' before '-'.
        boolean valueIsNormal = true;
        if (ranges != null && !ranges.isEmpty()) {
            if (ranges.contains("<")) {
                //NormalRanges = <120
                String skipChars = ranges.substring(1);
                float maximumRange = Float.parseFloat(skipChars);
                if (vitalValue >= maximumRange) {
                    valueIsNormal = false;
                }
            } else if (ranges.contains(">")) {
                //NormalRanges = >120
                String skipChars = ranges.substring(1);
                float minimumRange = Float.parseFloat(skipChars);
                if (vitalValue <= minimumRange) {
                    valueIsNormal = false;
                }
            } else if (ranges.contains("-")) {
                //NormalRanges = 120-180
                String range[] = ranges.split("-");
                float minimumRange = Float.parseFloat(range[0]);
                float maximumRange = Float.parseFloat(range[1]);
                if (vitalValue >= minimumRange && vitalValue <= maximumRange) {
                    //NormalRanges = is normal
                } else {
                    valueIsNormal = false;
                }
            }
        }
        return valueIsNormal;
    }

    /**
     * Shows the category names in an option dialog. The clicked position maps to a name and then,
     * through mCatObjects, to an id. The grid reloads for that id with the current dates, and the
     * menu item then shows the chosen name.
     */
    private void populateLabCategories() {
        final String items[] = getItems();
        DialogUtil.showOptionDialog(getActivity(), "Lab Categories", items,
                new DialogOptionCallBack() {

                    @Override
                    public void passClickedPosition(int pos) {
                        String selectedCatName = items[pos];
                        loadDataPoints(mCatObjects.get(selectedCatName),
                                paramStartDate, paramEndDate);
                        if (mLabCodesMenuItem != null) {
                            mLabCodesMenuItem.setTitle(selectedCatName);
                        }
                    }
                });
    }

    /**
     * Refills the map from the intent list on each call. Put overwrites existing keys, so repeated
     * calls never duplicate names. With no list, the map keeps whatever it held before, which may
     * be nothing.
     */
    private String[] getItems() {
        if (mSelectedCatList != null && !mSelectedCatList.isEmpty()) {
            for (LabCategory labCategory : mSelectedCatList) {
                mCatObjects.put(labCategory.name, labCategory.id);
            }
        }
        return mCatObjects.keySet().toArray(new String[mCatObjects.size()]);
    }

    /**
     * The tag passed to cancelPendingRequests is this class's simple name, ViewTrendsFragment.
     */
    @Override
    public void onDestroyView() {
        //Cancel all pending requests on destroy view
        DocToMeApplication.getInstance().cancelPendingRequests(getClass().getSimpleName());
        super.onDestroyView();
    }
}
