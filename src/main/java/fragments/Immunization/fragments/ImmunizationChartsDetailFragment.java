/*
 * Shows one immunization chart as a grid: a left column of slot titles from the shared
 * ImmunizationChartsListModel singleton, and beside it one vertical column per list that
 * ImmunizationViewUtil builds from the selected chart. Each vaccine is drawn as a colored cell as
 * tall as the number of slots it covers. On the first view creation the grid is drawn from the
 * chart passed through newInstance. On later view creations, and after a vaccine menu completes,
 * the chart list is fetched again, the chart is looked up by id in the new response, and the grid
 * is rebuilt.
 */
package fragments.Immunization.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.Util.ImmunizationViewUtil;
import fragments.Immunization.models.ChartSlotVaccines;
import fragments.Immunization.models.ChartsListItemModel;
import fragments.Immunization.models.ChartsSlotsModel;
import fragments.Immunization.models.ImmunizationChartsListModel;
import fragments.Immunization.services.ImmunizationServices;

import java.util.ArrayList;
import java.util.Collections;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.LayoutUtil;
import util.utilities.Util;

public class ImmunizationChartsDetailFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the serialized chart and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_DATA = "bundle_data_key";

    private LinearLayout mParentsLayout;
    private LinearLayout mRightSlotsHS;
    private LinearLayout mLeftSlotLayout;
    private ChartsListItemModel mSelectedChart;
    private String mNavigationDirection;
    private ImmunizationServices mImmunizationServices;
    /**
     * False until the first onViewCreated has drawn the grid from the passed chart; once true,
     * every later view creation on this instance refetches instead of reusing the argument.
     */
    private boolean refreshObject;
    /**
     * Row height and column width in dp, converted to pixels for every cell; the slot-title column
     * and the vaccine columns use the same values so their rows line up, and a vaccine covering n
     * slots gets n times this height.
     */
    int ITEM_VIEW_HEIGHT = 50;
    int ITEM_VIEW_WIDTH = 150;

    /**
     * Packs the chart into the arguments as a Serializable, and stores the direction string under
     * the shared CCMUtils key.
     */
    public static ImmunizationChartsDetailFragment newInstance(String navigationDirection, ChartsListItemModel data) {
        ImmunizationChartsDetailFragment fragment = new ImmunizationChartsDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DATA, data);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read once here; its pid drives every refetch, and onStart shows it in the
        // title bar.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mImmunizationServices = new ImmunizationServices(getActivity());
        if (getArguments() != null) {
            mSelectedChart = (ChartsListItemModel) getArguments().getSerializable(BUNDLE_KEY_DATA);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charts_details, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layouts are looked up again on every view creation because each new view has its own
        // instances.
        mParentsLayout = (LinearLayout)mAQuery.id(R.id.ll_charts_parent).getView();
        mLeftSlotLayout =(LinearLayout) mAQuery.id(R.id.ll_chart_left_slot).getView();
        mRightSlotsHS = (LinearLayout)mAQuery.id(R.id.ll_right_slot).getView();

        // Example: the first display draws from the argument and sets the flag; when this
        // instance's view is created again, the flag is already true, so the chart is refetched
        // and redrawn in chartsListCallback.
        if(refreshObject){
            loadNewChartDataFromApi();
        }else {
            loadChartsFromData();
            refreshObject = true;
        }
    }

    private void loadNewChartDataFromApi() {
        // The callback is named by string and reaches chartsListCallback, so renaming that method
        // breaks the link; true is passed through to the service, where the list screen passes
        // false.
        mImmunizationServices.getChartList(mSelectedPatient.pid, new CallBack(this, "chartsListCallback"), true);
    }

    /**
     * Stores the response in the shared singleton that the slot loops read; on code 0 with valid
     * data it swaps in the chart whose id matches the current one before rebuilding, and on any
     * other code the grid is left as it was.
     */
    public void chartsListCallback(Object caller, Object response) {
        ImmunizationChartsListModel.getInstance().setList((ImmunizationChartsListModel) response);

        String dataAsPerController = "" + ImmunizationChartsListModel.getInstance().response.code;
        String message = "" + ImmunizationChartsListModel.getInstance().response.message;

        if (dataAsPerController.equalsIgnoreCase("" + 0)) {// 0- Success
            if (ImmunizationChartsListModel.getInstance().isValidData()) {
                mSelectedChart = ImmunizationChartsListModel.getInstance().getUpdatedChartObj(mSelectedChart.id);
                loadChartsFromData();
            }
        }// End of Success
    }

    /**
     * Both containers are emptied first so a redraw after a refetch replaces the grid instead of
     * appending a second copy; the slot-title column is added before the vaccine columns.
     */
    private void loadChartsFromData() {

        if(mLeftSlotLayout.getChildCount() > 0){
            mLeftSlotLayout.removeAllViews();
        }

        if(mRightSlotsHS.getChildCount() > 0){
            mRightSlotsHS.removeAllViews();
        }

        //Inserting left slots
        mLeftSlotLayout.addView(getRecyclerViewLeftSlots());

        //Generating column data
        ArrayList<ArrayList<ChartSlotVaccines>> listOfColumn = ImmunizationViewUtil.getInstance().generateColumnsData(mSelectedChart);

        //Inserting columns
        addColumnsInHS(listOfColumn);

    }

    /**
     * Builds each column by walking the full slot list in order, with slotIndex counting rows
     * already filled in that column; a slot gets a vaccine cell when some vaccine's earliest slot
     * equals its slug, a blank cell when nothing covers it, and nothing when an earlier tall cell
     * already spans it.
     */
    private void addColumnsInHS(ArrayList<ArrayList<ChartSlotVaccines>> listOfColumns) {

        for (ArrayList<ChartSlotVaccines> vaccinesColumn : listOfColumns) {
            //Creating column layout
            LinearLayout childColumnLl = new LinearLayout(getActivity());

            //Defining column parameters
            LinearLayout.LayoutParams childColumnLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //Defining ll orientation
            childColumnLl.setOrientation(LinearLayout.VERTICAL);
            childColumnLl.setLayoutParams(childColumnLlParams);

            // Check to identify and create empty slots

            int slotIndex = 0;
            for(ChartsSlotsModel data : ImmunizationChartsListModel.getInstance().response.data.slots){
                boolean isEmpty = true;
                ChartSlotVaccines selectedvaccine = null;
                for(ChartSlotVaccines vaccine : vaccinesColumn){
                    selectedvaccine = vaccine;
                        // Sorts the vaccine's slot strings in place by the integer before the
                        // first underscore, so get(0) below is its earliest slot; if parsing
                        // throws, the pair counts as equal.
                        Collections.sort(vaccine.slots,(obj1,obj2)->{
                            try{
                                return Integer.compare(Util.getIntegerValue(obj1.split("_")[0]), Util.getIntegerValue(obj2.split("_")[0]));
                            }catch (Exception e){
                                return  0;
                            }
                        });
                    // The slug comparison ignores case, and break keeps selectedvaccine pointing
                    // at the matching vaccine.
                    if(data.slug.equalsIgnoreCase(vaccine.slots.get(0))){
                        isEmpty = false;
                        break;
                    }
                }
                if(isEmpty){
                    // indexOf gives the slot's position in the shared list; equality with
                    // slotIndex means no earlier cell in this column reaches down into this row.
                    if(slotIndex == ImmunizationChartsListModel.getInstance().response.data.slots.indexOf(data)){
                        LinearLayout sampleItemView = (LinearLayout) LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout,null,false);
                        GradientDrawable drawable = (GradientDrawable) sampleItemView.getBackground();
                        // mutate gives this view its own drawable, so recoloring it does not
                        // change other views inflated with the same background.
                        drawable = (GradientDrawable) drawable.mutate();
                        drawable.setColor(ContextCompat.getColor(getActivity(), com.zaltero.sdk.R.color.white));
                        ((TextView) sampleItemView.findViewById(R.id.textViewName)).setText("");
                        ((TextView) sampleItemView.findViewById(R.id.textViewName)).setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
                        int height = Util.convertIntToDp(getActivity(),ITEM_VIEW_HEIGHT);
                        int width = Util.convertIntToDp(getActivity(),ITEM_VIEW_WIDTH);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
                        sampleItemView.setLayoutParams(params);
                        childColumnLl.addView(sampleItemView);
                        slotIndex++;
                    }else {
                        continue;
                    }
                }else if(selectedvaccine != null) {
                    LinearLayout sampleItemView = (LinearLayout) LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);
                    GradientDrawable drawable = (GradientDrawable) sampleItemView.getBackground();
                    drawable = (GradientDrawable) drawable.mutate();
                    drawable.setColor(ImmunizationViewUtil.getColorForImmunizationType(getActivity(),selectedvaccine.type));
                    ((TextView) sampleItemView.findViewById(R.id.textViewName)).setText(selectedvaccine.displayString);
                    ((TextView) sampleItemView.findViewById(R.id.textViewName)).setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
                    // A vaccine covering n slots is drawn n rows tall and advances slotIndex by n,
                    // which is what makes the rows it covers be skipped later.
                    int multiplyHeight = 1;
                    if(selectedvaccine.slots.size() > 0)
                        multiplyHeight = selectedvaccine.slots.size();
                    slotIndex = slotIndex + multiplyHeight;
                    int height = Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT * multiplyHeight);
                    int width = Util.convertIntToDp(getActivity(),ITEM_VIEW_WIDTH);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
                    sampleItemView.setLayoutParams(params);
                    // Copied into a local because selectedvaccine is reassigned in the loop, and a
                    // lambda may only capture effectively final variables.
                    ChartSlotVaccines clickedVaccines = selectedvaccine;
                    sampleItemView.setOnClickListener((view) -> {
                        // Recommendation-type cells ignore taps; other cells open the immunization
                        // menu, whose completion action refetches the chart so the grid shows the
                        // change.
                        if(ImmunizationUtil.isRecommendationType(clickedVaccines.type)){
                            return;
                        }
                        ImmunizationUtil.getInstance().showLongClickMenuForImmunization(getActivity(),
                                clickedVaccines.data,
                                clickedVaccines.displayHint,
                                "immunization_direction",
                                true,
                                () -> loadNewChartDataFromApi());
                    });
                    childColumnLl.addView(sampleItemView);
                }
            }
            // Columns appear left to right in the order generateColumnsData returned them.
            mRightSlotsHS.addView(childColumnLl);
        }
    }

    /**
     * Builds the slot-title column, one fixed-size cell per slot in list order, which is the row
     * order the vaccine columns follow; returns null when isValidSlotsList fails.
     */
    private View getRecyclerViewLeftSlots(){

        if (ImmunizationChartsListModel.getInstance().isValidSlotsList() == false) {
            return  null;
        }

        LinearLayout main = new LinearLayout(getActivity());


        //Defining column parameters
        LinearLayout.LayoutParams childColumnLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Defining ll orientation
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(childColumnLlParams);

        for(ChartsSlotsModel data : ImmunizationChartsListModel.getInstance().response.data.slots){
            //Inflating child view
            View sampleChildView = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);

            //Extracting textView from child layout and set slot title
            TextView nameTV = (TextView) sampleChildView.findViewById(R.id.textViewName);
            nameTV.setText(data.title);

            //Converting childHeight and childWidth to dp for params
            int childHeightInDP = Util.convertIntToDp(getActivity(),ITEM_VIEW_HEIGHT);
            int childWidthInDP = Util.convertIntToDp(getActivity(),ITEM_VIEW_WIDTH);

            //Defining parameters for the child view
            LinearLayout.LayoutParams childTvParams = new LinearLayout.LayoutParams(childWidthInDP, childHeightInDP);

            //Assigning parameters to the child view
            sampleChildView.setLayoutParams(childTvParams);

            //Adding views in children LinearLayout
            main.addView(sampleChildView);
        }

        return main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title bar is set on every start; the chart title line and its Hide button appear
        // only when a chart is present.
        setTitleBarForPatient(mSelectedPatient);
        if(mSelectedChart != null){
            setTitleBarBelowText(mSelectedChart.title);
            setTitleBarBelowButtonText("Hide", mAgeLayoutClickListener);
        }
    }

    @Override
    public void onDestroyView() {
        // The line under the title bar belongs to this screen, so it is hidden before the view
        // goes.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Toggles only the slot-title column; the button label names the next action, Show while
     * hidden and Hide while visible.
     */
    private View.OnClickListener mAgeLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLeftSlotLayout.getVisibility() == View.VISIBLE) {
                mLeftSlotLayout.setVisibility(View.GONE);
                setTitleBarBelowButtonText("Show", mAgeLayoutClickListener);
            } else {
                setTitleBarBelowButtonText("Hide", mAgeLayoutClickListener);
                mLeftSlotLayout.setVisibility(View.VISIBLE);
            }
        }
    };

}
