/*
 * Loads the list of history form templates and the list of provider specialities from
 * DynamicHistoryService, caches each in its list model's singleton, and shows a dialog that lets
 * the user pick a template to start a new history from. Each load either answers the caller at
 * once from the cached model or stores the caller's listener and starts a service request. The
 * matching callback then fills the model and reports whether both the response code and the data
 * are valid. Each load has one listener field, so a second request sent before the first callback
 * arrives replaces the first caller's listener.
 */
package fragments.AWV.Histories.dynamicHistory.utils;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.dynamicHistory.AddDynamicHistoryFragment;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormListModel;
import fragments.AWV.Histories.dynamicHistory.models.ProviderSpecialityItemModel;
import fragments.AWV.Histories.dynamicHistory.models.ProviderSpecialityListModel;
import fragments.AWV.Histories.dynamicHistory.services.DynamicHistoryService;
import fragments.dynamicForms.DynamicFormsUtil;

import java.util.ArrayList;

import listener.LoadApiListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class DynamicHistoryFormsUtil {

    private static DynamicHistoryFormsUtil instance;
    public static String sDynamicHUrl = "";

    /**
     * Lazily created on first call and reused afterwards, so the stored listener fields are on the
     * same instance the service callbacks are bound to.
     */
    public static DynamicHistoryFormsUtil getInstance() {
        if (instance == null) {
            instance = new DynamicHistoryFormsUtil();
        }
        return instance;
    }


    /**
     * Builds a new list of clones so edits to the result leave the cached models unchanged; an
     * invalid input list yields an empty list, not null.
     */
    public static ArrayList<ProviderSpecialityItemModel> getClonedSpecialityItems(ArrayList<ProviderSpecialityItemModel> list){
        ArrayList<ProviderSpecialityItemModel> clonedList = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (ProviderSpecialityItemModel model: list) {
                // The contains check compares each original model against the clones already
                // added, using the model's own equals.
                if (!clonedList.contains(model)){
                    clonedList.add(model.clone());
                }
            }
        }
        return clonedList;
    }


    /**
     * For - Add Dyanmic History Forms
     */
    public void showAddDynamicHistoryDialog(FragmentActivity mActivity) {
        // Not forced and with progress shown, so an already valid cached template list opens the
        // dialog without a network call.
        loadAddHistoryFormData(mActivity, false, true, isSuccess -> {
            if (isSuccess) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_add_dynamic_history, null);
                builder.setView(mView);
                Dialog alertDialog = builder.create();

                RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(new AQuery(mActivity, mView));

                // Lists the cached template items; the listener above reported true only when that
                // data is valid.
                recyclerView.setAdapter(new RecyclerViewAdapter<DynamicHistoryFormItemModel>(DynamicHistoryFormListModel.getInstance().getData()) {

                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                        View view = ListItemUtil.getInflatedLayout(mActivity, R.layout.add_dynamic_history_list_item, parent);
                        return new AddDynamicHistoryOptionItemViewHolder(view);
                    }

                    @Override
                    public void onBindData(RecyclerView.ViewHolder vh, DynamicHistoryFormItemModel dto) {
                        AddDynamicHistoryOptionItemViewHolder holder = (AddDynamicHistoryOptionItemViewHolder) vh;
                        holder.tvTitle.setText(TextUtils.getFormatText(dto.title));

                        String tempSpecText = dto.getSpecialityText();

                        // Items with no speciality text still show a line, with a fixed fallback
                        // message.
                        if (!TextUtils.isValidValues(tempSpecText)){
                            tempSpecText = "Specialties not attached";
                        }

                        DynamicFormsUtil.setTwoColorText(holder.tvSpeciality, "Speciality", tempSpecText);

                        DynamicFormsUtil.setTwoColorText(holder.tvUpdateBy, "Updated by ", dto.updatedByName);
                        // Both branches set the visibility because row views are recycled, and a
                        // row hidden for one item must be shown again for the next.
                        if (TextUtils.isValidValues(dto.updated)) {
                            String displayupdatedTime = DateTimeUtil.getDisplayDateTimeFAMPM(dto.updated);
                            holder.tvUpdate.setText("Updated at " + displayupdatedTime);
                            holder.tvUpdate.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvUpdate.setVisibility(View.GONE);
                        }

                        holder.itemView.setOnClickListener(v -> {
                            // Clicking works on a copy with a blank id, so the cached template
                            // keeps its id and the fragment receives the copy.
                            DynamicHistoryFormItemModel clonedModel = dto.clone();
                            clonedModel.id = "";
                            BaseActivity.replaceFragmentByTag(mActivity, AddDynamicHistoryFragment.newInstance(clonedModel));

                            // The dialog is closed after the fragment is replaced, so it does not
                            // stay over the new screen.
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });

                RecyclerViewUtil.setRecyclerSetting(mActivity, recyclerView);

                alertDialog.setCanceledOnTouchOutside(true);
                DialogUtil.show(alertDialog, mActivity);
            } else {
                // An invalid response code reports no data; a valid code with unusable data
                // reports a loading error.
                if (!ServiceUtil.isValidCode(DynamicHistoryFormListModel.getInstance().response.code)) {
                    DialogUtil.showStaticInfoDialog(mActivity, "Error", "No Data found");
                } else {
                    DialogUtil.showStaticInfoDialog(mActivity, "Error", "Error loading dynamic forms data");
                }
            }
        });
    }

    private LoadApiListener mLoadAddHistoryFormListener;

    /**
     * With isForce false and valid cached data the listener is called at once with true; otherwise
     * the listener is kept for the callback. A null activity returns without calling the listener
     * at all.
     */
    public void loadAddHistoryFormData(FragmentActivity mActivity, boolean isForce, boolean isProgress, LoadApiListener loadApiListener) {

        if (mActivity == null) {
            return;
        }

        if (isForce || !DynamicHistoryFormListModel.getInstance().isValidData()) {
            mLoadAddHistoryFormListener = loadApiListener;

            // The listener is also passed to the service; the string names the public callback
            // method below, which takes a tag and the parsed result.
            new DynamicHistoryService(mActivity).getAddDynamicHistoryFormList(loadApiListener,
                    new CallBack(this, "loadAddDynamicHistoryFormCallback"), isProgress);
        } else {
            if (loadApiListener != null) {
                loadApiListener.onLoadData(DynamicHistoryFormListModel.getInstance().isValidData());
            }
        }
    }

    /**
     * Replaces the cached template list with the parsed result, then answers the stored listener
     * once and clears it so a later callback cannot call it again.
     */
    public void loadAddDynamicHistoryFormCallback(Object tag, Object object) {
        DynamicHistoryFormListModel dynamicHistoryFormListModel = (DynamicHistoryFormListModel) object;
        DynamicHistoryFormListModel.getInstance().setList(dynamicHistoryFormListModel);
        if (mLoadAddHistoryFormListener != null) {
            mLoadAddHistoryFormListener.onLoadData(ServiceUtil.isValidCode(DynamicHistoryFormListModel.getInstance().response.code) && DynamicHistoryFormListModel.getInstance().isValidData());
            mLoadAddHistoryFormListener = null;
        }
    }


    private class AddDynamicHistoryOptionItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvUpdateBy, tvUpdate, tvSpeciality;

        AddDynamicHistoryOptionItemViewHolder(View view) {
            super(view);

            tvTitle = ListItemUtil.getTV(view, R.id.dh_title);
            tvSpeciality = ListItemUtil.getTV(view, R.id.dh_speciality);
            tvUpdateBy = ListItemUtil.getTV(view, R.id.dh_updated_by);
            tvUpdate = ListItemUtil.getTV(view, R.id.dh_updated);
        }
    }

    /**
     * 1. Provider Specialities
     */

    private LoadApiListener mLoadSpecialitiesListener;
    /**
     * Follows the same cache-or-fetch rule as the template list, but only the CallBack, not the
     * listener, is handed to the service.
     */
    public void loadProviderSpecialities(FragmentActivity mActivity, boolean isForce, boolean isProgress, LoadApiListener loadApiListener) {

        if (mActivity == null) {
            return;
        }

        if (isForce || !ProviderSpecialityListModel.getInstance().isValidData()) {
            mLoadSpecialitiesListener = loadApiListener;

            new DynamicHistoryService(mActivity).getSpecialitiesList(new CallBack(this,
                    "loadProviderSpecialityCallback"), isProgress);
        } else {
            if (loadApiListener != null) {
                loadApiListener.onLoadData(ProviderSpecialityListModel.getInstance().isValidData());
            }
        }
    }

    /**
     * The stored listener is not cleared here, so it stays referenced until the next forced or
     * uncached load replaces it.
     */
    public void loadProviderSpecialityCallback(Object tag, Object object) {
        ProviderSpecialityListModel providerSpecialityListModel = (ProviderSpecialityListModel) object;
        ProviderSpecialityListModel.getInstance().setList(providerSpecialityListModel);
        if (mLoadSpecialitiesListener != null) {
            mLoadSpecialitiesListener.onLoadData(ServiceUtil.isValidCode(ProviderSpecialityListModel.getInstance().response.code) && ProviderSpecialityListModel.getInstance().isValidData());
        }
    }


}
