/*
 * Shows a patient's OB visit history as a grid: a left column of row titles, plus one column of
 * values for each visit, added side by side. onViewCreated binds the layouts and requests the
 * visits. chartsListCallback stores the reply in the OBVisitHistoryModel singleton, then either
 * rebuilds both sides or shows an empty message. Both sides take their rows from
 * OBGynaeUtil.getKeyTitlesForVisitHistory and use the same cell size, so each title lines up with
 * its values. A title bar button hides or shows the title column.
 */
package fragments.OBGynae;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Immunization.models.ChartsListItemModel;
import fragments.OBGynae.model.OBVisitHistoryModel;
import fragments.encounter.services.ObGynaeService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.volley.ServiceUtil;

public class OBGynaeVisitHistoryFragment extends BaseFragment {
  
  /**
   * These dp sizes are used for every cell on both sides. Changing one side alone would break the
   * row alignment.
   */
  int ITEM_VIEW_HEIGHT=50;
  int ITEM_VIEW_WIDTH=150;
  private static final String BUNDLE_KEY_DATA="bundle_data_key";
  private LinearLayout mParentsLayout;
  private LinearLayout mLeftSlotLayout;
  private LinearLayout mRightSlotsHS;
  private ChartsListItemModel mSelectedChart;
  private boolean refreshObject;
  private ObGynaeService mService;
  private String mNavigationDirection;

  /**
   * The direction is stored in the arguments and read back in onCreate. onStart later uses it to
   * decide whether to show the global menu button.
   */
  public static OBGynaeVisitHistoryFragment newInstance(String direction) {
    OBGynaeVisitHistoryFragment fragment = new OBGynaeVisitHistoryFragment();
    Bundle bdl = new Bundle();
    putArgDirStr(bdl, direction);
    fragment.setArguments(bdl);
    return fragment;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSelectedPatient = AppData.getInstance().getSelectedPatient();
    mService = new ObGynaeService(getActivity());
    if (isValidArgs()){
      mNavigationDirection = getArgDirStr();
    }
  }

  @Override public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_charts_details, container, false);
    mAQuery = new AQuery(getActivity(), view);
    return view;
  }

  /**
   * The layouts must be bound before the request goes out, because the callback writes into them.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mParentsLayout = (LinearLayout) mAQuery.id(R.id.ll_charts_parent).getView();
    mLeftSlotLayout = (LinearLayout) mAQuery.id(R.id.ll_chart_left_slot).getView();
    mRightSlotsHS = (LinearLayout) mAQuery.id(R.id.ll_right_slot).getView();
    goneView(mAQuery, R.id.lytBadges);
    loadNewChartDataFromApi();
  }

  private void loadNewChartDataFromApi() {
    mService.getPatientVisits(getPatPid(), new CallBack(this, "chartsListCallback"));
  }

  /**
   * When the response code is invalid, nothing on screen changes and the empty view is left as it
   * was.
   */
  public void chartsListCallback(Object caller, Object model) {
    OBVisitHistoryModel.getInstance().setList((OBVisitHistoryModel) model);
      if(ServiceUtil.isValidCode(OBVisitHistoryModel.getInstance().response.code)) {
        if(OBVisitHistoryModel.getInstance().isDataValid()) {
          loadChartsFromData();
          setEmptyTextView(false);
        } else {
          setEmptyTextView(true);
        }
      }
  }

  /**
   * The empty view is hidden first, so passing false leaves it hidden and passing true shows it
   * with the message.
   */
  private void setEmptyTextView(boolean flag) {
    goneView(mAQuery, R.id.emptyView);
    if(flag) {
      showView(mAQuery, R.id.emptyView);
      ((AQuery) mAQuery.id(R.id.emptyView)).text("No Visit Found");
    }
  }

  /**
   * Old children are removed so that a repeated load replaces the grid instead of appending a
   * second copy.
   */
  private void loadChartsFromData() {
      if(mLeftSlotLayout.getChildCount()>0) {
        mLeftSlotLayout.removeAllViews();
      }

      if(mRightSlotsHS.getChildCount()>0) {
        mRightSlotsHS.removeAllViews();
      }
      mLeftSlotLayout.addView(getRecyclerViewLeftSlots());
      addColumnsInHS();
  }

  private void addColumnsInHS() {
    if(!OBVisitHistoryModel.getInstance().isDataValid()) {
      return;
    }
    // One vertical column is built per visit, in the order of response.data.
    for(OBVisitHistoryModel.VisitHistory visitHistory : OBVisitHistoryModel.getInstance().response.data) {

      LinearLayout mCustomItem = new LinearLayout(getActivity());
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      mCustomItem.setOrientation(LinearLayout.VERTICAL);
      mCustomItem.setLayoutParams(layoutParams);

      for (MetaKeyTitle keyTitle : OBGynaeUtil.getKeyTitlesForVisitHistory()) {

        // The visit is turned into a Gson JSON tree so each row's value can be found by its key.
        // Keys must therefore match the serialized field names.
        com.google.gson.JsonObject jsonObject = GsonUtil.getGson().toJsonTree(visitHistory).getAsJsonObject();

        LinearLayout mItem = (LinearLayout) LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);
        // mutate() gives this cell its own copy of the background, so setting the colour does not
        // change other views that share the same drawable.
        GradientDrawable gd = (GradientDrawable) mItem.getBackground().mutate();
        gd.setColor(ContextCompat.getColor(getActivity(), com.zaltero.sdk.R.color.white));
        TextView chartName = mItem.findViewById(R.id.textViewName);
        chartName.setTextSize(10);
        chartName.setLines(2);
        chartName.setSingleLine(false);

        // A key found directly is shown as it is, and "date" is reformatted for display. For a
        // composite key, the parts that are present are joined with "/": systolic 120 and
        // diastolic 80 give "120/80". A missing part is skipped, so with station missing, "3",
        // "50" give "3/50/". A key that matches neither case shows NONE.
        if(jsonObject.has(keyTitle.key)){
          chartName.setText(jsonObject.get(keyTitle.key).getAsString());
          if(TextUtils.areTwoStrEqIgnore(keyTitle.key, "date")){
            chartName.setText(DateTimeUtil.getDisplayDate(jsonObject.get(keyTitle.key).getAsString()));
          }
        }else if(keyTitle.key.contains(Constants.COMMA)){
          // Composite key: join the values of each listed field with "/"
          String array[]=keyTitle.key.split(Constants.COMMA);
          StringBuilder builder= new StringBuilder();
          for(int i=0; i<array.length; i++){
            if(jsonObject.has(array[i])){
              builder.append(jsonObject.get(array[i]).getAsString());
              if(i!=array.length-1){
                builder.append("/");
              }
            }
          }
          chartName.setText(builder.toString());
        }else{
          chartName.setText(NONE);
        }
        chartName.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));

        // Util.convertIntToDp is applied to 50 and 150, the same conversion the title column uses,
        // so the cells keep the same height.
        int height = (int) Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT);
        int width = (int) Util.convertIntToDp(getActivity(), ITEM_VIEW_WIDTH);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mItem.setLayoutParams(params);
        mCustomItem.addView(mItem);
      }

      mRightSlotsHS.addView(mCustomItem);
    }
  }

  /**
   * Builds the title column, one cell per key title. It returns null when the data is invalid, and
   * loadChartsFromData only calls it after the callback has checked that the data is valid.
   */
  private View getRecyclerViewLeftSlots () {
    if(!OBVisitHistoryModel.getInstance().isDataValid()) {
      return null;
    }
    LinearLayout mCustomItem = new LinearLayout(getActivity());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    mCustomItem.setOrientation(LinearLayout.VERTICAL);
    mCustomItem.setLayoutParams(layoutParams);
    for (MetaKeyTitle keyTitle : OBGynaeUtil.getKeyTitlesForVisitHistory()) {

  View mItem = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);

  TextView chartName = mItem.findViewById(R.id.textViewName);
  chartName.setText(keyTitle.title);
  chartName.setLines(2);
  chartName.setSingleLine(false);
  chartName.setTextSize(10);

        int height = (int) Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT);
        int width = (int) Util.convertIntToDp(getActivity(), ITEM_VIEW_WIDTH);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    mItem.setLayoutParams(params);
    mCustomItem.addView(mItem);
  }

  return mCustomItem;
}


  /**
   * The global menu button is shown only when the stored direction passes
   * OBGynaeUtil.isFromOBGynae.
   */
  @Override public void onStart() {
    super.onStart();
    setTitleBarForPatient(mSelectedPatient);
    if(mSelectedChart != null) {
      setTitleBarBelowText(mSelectedChart.title);
      setTitleBarBelowButtonText("Hide", mAgeLayoutClickListener);
    }
    if (OBGynaeUtil.isFromOBGynae(mNavigationDirection)){
      NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);
    }
  }


  /**
   * Toggles the title column and relabels the title bar button. The listener passes itself again,
   * so every later tap keeps toggling.
   */
  private View.OnClickListener mAgeLayoutClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if(mLeftSlotLayout.getVisibility() == View.VISIBLE) {
        mLeftSlotLayout.setVisibility(View.GONE);
        setTitleBarBelowButtonText("Show", mAgeLayoutClickListener);
      } else {
        setTitleBarBelowButtonText("Hide", mAgeLayoutClickListener);
        mLeftSlotLayout.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * The text below the title bar is hidden before teardown so that the next screen does not keep
   * it.
   */
  @Override
  public void onDestroyView() {
    hideTitleBarBelowTv();
    super.onDestroyView();
  }

}
