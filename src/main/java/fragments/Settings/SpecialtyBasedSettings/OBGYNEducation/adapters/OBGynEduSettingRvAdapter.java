/*
 * Shows one row per education setting, with its label, a search box for adding education items and
 * a nested list of the items already mapped. Picking a search result or removing a nested item
 * edits the setting's educationData list in place and refreshes every row. It then posts the whole
 * setting to the server as JSON. The reply is stored in the shared GeneralModel and its code is
 * checked. A long press passes the row's setting to the caller through the view tag.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.EducationData;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSettingModel.OBGynSettingData;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.services.OBGynEduService;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util.Utils;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynEduSettingRvAdapter extends RecyclerView.Adapter<OBGynEduSettingRvAdapter.ViewHolder> {

    /**
     * Overwritten on every onCreateViewHolder and bound to the cell inflated last; the ViewHolder
     * constructor and each bind use whatever cell it holds at that moment.
     */
    private AQuery mAQuery;
    private FragmentActivity mActivity;
    private ArrayList<OBGynSettingData> mDataList;
    private View.OnLongClickListener mLongClickListener;

    public OBGynEduSettingRvAdapter(FragmentActivity mActivity, ArrayList<OBGynSettingData> mDataList,
                                    View.OnLongClickListener longClickListener) {

        this.mActivity = mActivity;
        this.mDataList = mDataList;
        this.mLongClickListener = longClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View viewCell = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.obgyn_edu_settings_item, viewGroup, false);
        // Must be assigned before the ViewHolder is built, because its constructor looks up views
        // through mAQuery.
        mAQuery = new AQuery(getAct(), viewCell);
        return new ViewHolder(viewCell);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vH, final int position) {

        OBGynSettingData data = getItem(position);
        if (data != null) {

            // OBGyn Education View Holder Data.
            if (TextUtils.isTextValid(data.label)) {
                // When the label is not valid, the title is not set, so the text already in the
                // view stays.
                vH.titleTv.setText(data.label);
            }

            // Runs when a search suggestion is chosen: the suggestion wraps an EducationData in
            // itemData.
            Utils.setAutoTvAdapter(getAct(), mAQuery, vH.searchEduAutoTv, (parent, view, position1, id) -> {

                AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position1);
                EducationData itemData = (EducationData) object.itemData;
                // contains uses equals, so an item already present by that comparison is not added
                // again and no request is sent.
                if (itemData != null && !data.educationData.contains(itemData)) {
                    data.educationData.add(itemData);
                    // Rebinds all rows, which rebuilds this row's nested list with the new item
                    // before the server has replied.
                    notifyDataSetChanged();
                    mapEducation(data);
                }
                // The keyboard is hidden and the box cleared whether or not the item was added.
                KeyBoardUtil.hideKeyboard(vH.searchEduAutoTv);
                vH.searchEduAutoTv.setText("");
            });

            // Clearing the recycler view data.
            vH.eduRV.setAdapter(null);
            ListItemUtil.goneViews(vH.llEduRv);
            // Setting Education Recycler View Adapter.
            if (ListUtil.isValidArrayList(data.educationData)) {
                Utils.setEduRvAdapter(getAct(), vH.eduRV, data.educationData, v -> {
                    EducationData eduData = (EducationData) v.getTag();
                    // Items with an encounter id are never removed here, which matches the hidden
                    // cross in their rows.
                    if (eduData != null && !TextUtils.isTextValid(eduData.encounterId)) {
                        data.educationData.remove(eduData);
                        notifyDataSetChanged();
                        mapEducation(data);
                    }
                });
                ListItemUtil.showViews(vH.llEduRv);
            }
            if (mLongClickListener != null) {
                vH.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The caller reads the pressed setting from the tag; returning true
                        // consumes the long press.
                        v.setTag(data);
                        mLongClickListener.onLongClick(v);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private OBGynSettingData getItem(int position) {
        return mDataList.get(position);
    }

    private FragmentActivity getAct() {
        return mActivity;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // OBGyn Education Fields.
        TextView titleTv;
        AutoCompleteTextView searchEduAutoTv;
        RecyclerView eduRV;
        LinearLayout llEduRv;

        public ViewHolder(@NonNull View view) {
            super(view);

            // OBGyn Education Fields.
            titleTv = ListItemUtil.getTV(view, R.id.tv_title);
            searchEduAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.search_edu_auto_tv,
                    "Search Education", false);
            eduRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
            llEduRv = ListItemUtil.getLinearLayout(view, R.id.ll_edu_rv);
        }
    }

    private void mapEducation(OBGynSettingData data) {
        if (data != null) {
            if (getAct() != null) {
                OBGynEduService obEduService = new OBGynEduService(getAct());
                JSONObject params = null;
                try {
                    // The whole setting, including its full educationData list, is sent; if the
                    // JSON parse fails, params stays null and the request is still made.
                    params = new JSONObject(GsonUtil.getStrFromObj(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback method is named by a string, so renaming mapEduCallback would
                // detach it from this request.
                obEduService.mapEducation(params, new CallBack(this, "mapEduCallback"), false);
            }
        }
    }

    public void mapEduCallback(Object caller, Object model) {
        // The reply replaces the shared GeneralModel instance before its code is checked.
        GeneralModel.getInstance().setList((GeneralModel) model);
        ServiceUtil.isGeneralCodeValid();
    }
}
