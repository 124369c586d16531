/*
 * Shows, in a list, the organization history already held in the OrgHistoryModel singleton;
 * nothing is fetched here. The title gains a suffix built from the first entry's type, and an
 * empty-state message appears when the model has no valid data.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.models.OrgHistoryModel;
import fragments.Hospice.models.Organization;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class OrgHistoryFragment extends BaseFragment
{
  private RecyclerView mOrganizationRV;

  public OrgHistoryFragment()
  {
  }

  public static OrgHistoryFragment newInstance()
  {
    return new OrgHistoryFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.recycler_default, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getActivity(), view);
    initViews();
  }

  @Override
  public void onStart() {
    super.onStart();
    setTitleBarBelowText("Organization History" + getType());
  }

  private String getType(){
    if(OrgHistoryModel.getInstance().isOrgHValidData()){
      // Uses the first entry's type as the suffix for the whole list; with no valid data the
      // suffix is empty.
      return " (" + TextUtils.makeFirstLetterCapitals(OrgHistoryModel.getInstance().response.organizationList.get(0).type) + ")";
    }
    return "";
  }

  private void initViews()
  {
    mOrganizationRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
    Util.setListViewEmptyViewText(mAQuery, "");
    setHistoryAdapter();
  }

  private void setHistoryAdapter()
  {
    // Removes any earlier adapter first, so old rows never remain when the model is no longer
    // valid.
    mOrganizationRV.setAdapter(null);
    if(OrgHistoryModel.getInstance().isOrgHValidData())
    {
      // The adapter wraps the model's list directly, and each row is bound through
      // HospiceUtil.populateOrgListItem.
      RecyclerViewAdapter adapter = new RecyclerViewAdapter<Organization>(OrgHistoryModel.getInstance().response.organizationList) {
        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
          View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.organization_list_item, parent);
          return new OrgViewHolder(view);
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, Organization organization)
        {
          OrgViewHolder viewHolder = (OrgViewHolder) holder;
          setAppearanceT(viewHolder.tvName);
          HospiceUtil.populateOrgListItem(getAct(), organization, viewHolder, true);
        }
      };
      mOrganizationRV.setAdapter(adapter);
      RecyclerViewUtil.setRecyclerSetting(getAct(), mOrganizationRV);
      // The empty-state text is cleared again once rows exist.
      Util.setListViewEmptyViewText(mAQuery, "");
    }
    else{
      Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }
  }

  @Override
  public void onDestroyView()
  {
    // Removes the text that onStart put below the title bar.
    hideTitleBarBelowTv();
    super.onDestroyView();
  }
}
