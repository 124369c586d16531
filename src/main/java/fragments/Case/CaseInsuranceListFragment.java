/*
 * Lets the user choose insurance plans for a case from a list grouped by insurance type. Each type
 * is a sticky-header section with one radio button per plan. The list arrives as a Serializable
 * fragment argument, and the adapter edits the isDefault flags of those plan objects in place.
 * Tapping a plan unflags the section's other plans, matched by id, and toggles the tapped one.
 * Done rebuilds CaseDataModel's insurances from every plan still flagged and then closes, while
 * Cancel only closes.
 */
package fragments.Case;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.model.CaseDataModel;
import fragments.Case.model.CaseInsurance;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class CaseInsuranceListFragment extends BaseFragment
{

  public static final String INSURANCE_BUNDLE_KEY = "INSURANCE_BUNDLE_KEY";
  /**
   * Holds the sections. It is replaced by an empty list when the argument fails ListUtil's check,
   * but only when arguments exist at all.
   */
  private ArrayList<CaseInsurance> mInsuranceDataList; // List Data
  private RecyclerView mInsuranceList; // List for insurance
  private InsuranceListAdapter mInsuranceListAdapter; // List Adapter
  private SwipeRefreshLayout mSwipeRefreshLayout;

  public CaseInsuranceListFragment()
  {
    // Required empty public constructor
  }


  public static CaseInsuranceListFragment newInstance(ArrayList<CaseInsurance> param1)
  {
    CaseInsuranceListFragment fragment = new CaseInsuranceListFragment();
    Bundle args = new Bundle();
    args.putSerializable(INSURANCE_BUNDLE_KEY, param1);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      // An unchecked cast of the Bundle value. The list must really hold CaseInsurance objects, or
      // later reads fail.
      mInsuranceDataList = (ArrayList<CaseInsurance>) getArguments().getSerializable(INSURANCE_BUNDLE_KEY);
      if(!ListUtil.isValidArrayList(mInsuranceDataList))
        mInsuranceDataList = new ArrayList<>();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_case_insurance_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getAct(), view);
    // Gets the list's RecyclerView from the helper with the floating button hidden.
    mInsuranceList = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
    // The adapter is created only for a list that passes ListUtil's check. Otherwise
    // mInsuranceListAdapter stays null, which loadSelectedDataInModel handles.
    if(ListUtil.isValidArrayList(mInsuranceDataList))
      setListAdapter(mInsuranceDataList);

    // The selection is saved before the screen closes, so the flags are read while the adapter
    // still exists.
    mAQuery.id(R.id.btnSave).text("Done").clicked(view1 -> {
      loadSelectedDataInModel();
      onCustomBackPress();
    });

    mAQuery.id(R.id.btnCancel).clicked(view1 -> {
      onCustomBackPress();
    });
  }

  private void loadSelectedDataInModel()
  {
    // The shared list is cleared first, so Done with no adapter or no data leaves the case with no
    // insurances. For example, if section 0 has plan A flagged and section 1 has nothing flagged,
    // insurances ends up as just A.
    CaseDataModel.getInstance().insurances.clear();
    if(mInsuranceListAdapter == null || !Util.isValidList(mInsuranceListAdapter.getDataList()))
      return;
    for(CaseInsurance item : mInsuranceListAdapter.getDataList())
    {
      for(CaseInsurance.InsuranceDataItem innerItem : item.insuranceDataList)
      {
        if(innerItem.isDefault)
          CaseDataModel.getInstance().insurances.add(innerItem);
      }
    }
  }

  private void setListAdapter(ArrayList<CaseInsurance> dataList)
  {
    mInsuranceListAdapter = new InsuranceListAdapter(dataList);
    // Sticky settings are applied to the RecyclerView before the adapter is attached.
    RecyclerViewUtil.setStickySetting(mInsuranceList, true);
    mInsuranceList.setAdapter(mInsuranceListAdapter);
    showViews(mInsuranceList);
  }

  @Override
  public void onDestroyView()
  {
    // The title text is hidden and the view references are released before the base class tears
    // down the view.
    hideTitleBarBelowTv();
    clearVariables();
    super.onDestroyView();
  }

  private void clearVariables()
  {
    // Cleanup exceptions are swallowed so the view can still be destroyed.
    try {
      mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
      mInsuranceList = RecyclerViewUtil.clearRv(mInsuranceList);

    } catch (Exception e) {
    }
  }
  /**
   * Maps each CaseInsurance to a section whose header shows its type, and each plan in it to an
   * item. getGroup and getChild are the accessors the bind methods use.
   */
  private class InsuranceListAdapter extends StickyHeaderGridAdapter
  {

    private ArrayList<CaseInsurance> dataList;
    private LayoutInflater inflater;

    public InsuranceListAdapter(ArrayList<CaseInsurance> list)
    {
      this.dataList = list;
      inflater = LayoutInflater.from(getAct());
    }

    @Override
    public int getSectionCount()
    {
      return dataList.size();
    }

    @Override
    public int getSectionItemCount(int section)
    {
      return ListUtil.getListCount(dataList.get(section).insuranceDataList);
    }

    @Override
    public boolean isSectionHeaderSticky(int section)
    {
      // Every section header stays pinned while its section scrolls.
      return true;
    }

    public int getGroupCount()
    {
      return dataList.size();
    }

    public int getChildrenCount(int groupPosition)
    {
      return dataList.get(groupPosition).insuranceDataList.size();
    }

    public CaseInsurance getGroup(int groupPos)
    {
      return dataList.get(groupPos);
    }

    public CaseInsurance.InsuranceDataItem getChild(int groupPos, int childPos)
    {
      return dataList.get(groupPos).insuranceDataList.get(childPos);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder vh, int section)
    {
      CaseInsurance categoryItem = getGroup(section);
      final SectionHolder sViewHolder = (SectionHolder) vh;
      sViewHolder.tvGroupName.setText(categoryItem.type);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder vh, int groupPosition, int childPosition)
    {
      final ChildViewHolder viewHolder = (ChildViewHolder) vh;
      CaseInsurance.InsuranceDataItem childEntry = getChild(groupPosition, childPosition);
      // Both the checked state and the click listener are reset on every bind, because holders are
      // reused across plans.
      viewHolder.radioButton.setChecked(childEntry.isDefault);
      viewHolder.radioButton.setText(childEntry.planName);
      // The flag is read at click time. Tapping unchecked plan B while A is flagged clears A,
      // turns B on, and the full refresh unchecks A's radio button. Tapping B again turns it off,
      // so a section can end with no plan selected.
      viewHolder.radioButton.setOnClickListener(view -> {
        clearPrevSelection(groupPosition, childEntry.id);
        dataList = selectInsurance(groupPosition, childPosition, childEntry.isDefault);
        notifyDataSetChanged();
      });
    }

    /**
     * Matching by id ignores case, and every plan in the section must have a non-null id. The
     * tapped plan is skipped so that selectInsurance can toggle its own flag.
     */
    private void clearPrevSelection(int groupPosition, String id)
    {
      //Deselect All insurance except child Id
      for(CaseInsurance.InsuranceDataItem item : dataList.get(groupPosition).insuranceDataList)
      {
        if(item.id.equalsIgnoreCase(id)) continue;
        item.isDefault = false;
      }
    }

    /**
     * Flips the flag and returns the same list, so assigning the result to dataList keeps the same
     * reference.
     */
    private ArrayList<CaseInsurance> selectInsurance(int groupPosition, int childIndex, boolean isDefault)
    {
      dataList.get(groupPosition).insuranceDataList.get(childIndex).isDefault = !isDefault;
      return dataList;
    }

    /**
     * Read by loadSelectedDataInModel to collect the flagged plans.
     */
    private ArrayList<CaseInsurance> getDataList()
    {
      return dataList;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType)
    {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.case_insurance_list_title, parent, false);
      return new SectionHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType)
    {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.case_insurance_list_item, parent, false);
      return new ChildViewHolder(view);
    }

    private class SectionHolder extends HeaderViewHolder
    {
      TextView tvGroupName;
      LinearLayout itemLayout;

      SectionHolder(View itemView)
      {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        tvGroupName = itemView.findViewById(R.id.tvGroupTitle);
      }
    }

    public class ChildViewHolder extends ItemViewHolder
    {
      RadioButton radioButton;
      LinearLayout itemLayout;

      ChildViewHolder(View childRowView)
      {
        super(childRowView);
        itemLayout = (LinearLayout) childRowView.findViewById(R.id.itemLayout);
        radioButton = (RadioButton) childRowView.findViewById(R.id.rd_insurance);
      }
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
      return true;
    }
  }
}
