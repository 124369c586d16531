/*
 * Binds one editable neonatal form to each NeonatalData entry and writes user edits back into that
 * entry. The form covers birth weight, the newborn's physician, a disposition radio choice with an
 * optional reason, the delivery-performed-by and infant status spinners, and a provider search.
 * Each edit or selection also calls onCheckForDelDateReq on the listener, when one was given, so
 * the host can re-check its form. The holder's data field points at the entry currently bound, and
 * the text watchers read it when they fire. Spinner options and key-to-label lookups come from the
 * shared CaseSettingsModel instance, and the host reads the edited list back through getDataList
 * and isFormDataValid.
 */
package fragments.Case.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Case.listeners.AddDelDateReqListener;
import fragments.Case.model.CaseOBGynae.NeonatalData;
import fragments.Case.model.CaseSettingsModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class NeonatalRvAdapter extends RecyclerView.Adapter<NeonatalRvAdapter.RowViewHolder> {

    private FragmentActivity mActivity;
    private ArrayList<NeonatalData> dataList;
    private AddDelDateReqListener mAddDelDateReqListener;
    /**
     * Set by each RowViewHolder constructor to an AQuery on that holder's item view;
     * setProviderSearchLayout passes the current value to the search layout.
     */
    private AQuery mAQuery;

    public NeonatalRvAdapter(FragmentActivity mActivity, ArrayList<NeonatalData> dataList
            , AddDelDateReqListener mAddDelDateReqListener) {
        this.dataList = dataList;
        this.mActivity = mActivity;
        this.mAddDelDateReqListener = mAddDelDateReqListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public NeonatalRvAdapter.RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.neonatal_rv_item_layout, parent, false);
        return new NeonatalRvAdapter.RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        NeonatalData data = dataList.get(position);
        if(data != null) {
            itemHolder.data = data;
            ListItemUtil.goneViews(itemHolder.titleTv);
            // A title appears only when the entry has one and the list holds more than one entry.
            if (TextUtils.isValidValues(data.title) && isShowTitle()) {
                itemHolder.titleTv.setText(TextUtils.getFormatText(data.title));
                ListItemUtil.showViews(itemHolder.titleTv);
            }
            // These texts are set before this bind's watchers are attached, so the new watchers
            // don't fire for them.
            itemHolder.physicianNameEt.setText(TextUtils.getFormatText(data.newbornPhysician));
            itemHolder.birthWeightEt.setText(TextUtils.getFormatText(data.birthWeight));

            attachTextWatcher(itemHolder);
            // The reason field starts hidden. setDispositionRdGrpCheckId shows it again only when
            // the stored disposition matches the rd_other button.
            ListItemUtil.goneViews(itemHolder.otherEt);
            if (TextUtils.isTextValid(data.disposition)) {
                setDispositionRdGrpCheckId(itemHolder);
            }

            // Each radio button's tag holds the disposition value that gets stored into the entry,
            // and the lambda captures this bind's entry. Tapping rd_other shows the reason field,
            // and tapping any other button hides it.
            setDispositionRdBtnClicks(itemHolder, view -> {
                RadioButton rdBtn = (RadioButton) view;
                data.disposition = rdBtn.getTag() + "";
                ListItemUtil.goneViews(itemHolder.otherEt);
                if (rdBtn.getId() == R.id.rd_other) {
                    ListItemUtil.goneViews(itemHolder.otherEt);
                    if (rdBtn.isChecked()) {
                        ListItemUtil.showViews(itemHolder.otherEt);
                    }
                }
            });

            // A picked provider stores its id and name on the entry; a null model leaves the entry
            // untouched.
            ProviderSearchEventCallback callback = new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel providerModel) {
                    if (providerModel != null) {
                        data.deliveryProvider = providerModel.getProviderId();
                        data.deliveryProviderName = providerModel.getProviderName();
                        if (mAddDelDateReqListener != null) {
                            mAddDelDateReqListener.onCheckForDelDateReq();
                        }
                    }
                }
            };

            setProviderSearchLayout(itemHolder, callback);
            //initially need to hide the search view...
            showHideProviderLayout(itemHolder, false);
            // Runs after the search layout was hidden, so a stored delivery-performed-by value
            // makes it visible again.
            setDeliveryBySpData(itemHolder);
            setInfantStatusSpData(itemHolder);
        }
    }

    private void setProviderSearchLayout(RowViewHolder itemHolder, ProviderSearchEventCallback callback) {
        // A new search layout is built on every bind and replaces the holder's previous one.
        itemHolder.deliveryProviderLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Search Provider", mAQuery, true, callback)
                .setSearchLayout();
        //to set default field values
        if(TextUtils.isValidValues(itemHolder.data.deliveryProvider, itemHolder.data.deliveryProviderName)) {
            // The earlier choice is preset only when both id and name are stored; the third field
            // is passed as an empty string.
            ProviderSearchModel providerSearchModel = new ProviderSearchModel(itemHolder.data.deliveryProvider
                    , itemHolder.data.deliveryProviderName, "");
            itemHolder.deliveryProviderLayout.setDefaultProvider(providerSearchModel);
        }
    }

    private void setDispositionRdBtnClicks(RowViewHolder itemHolder, View.OnClickListener onClickListener) {
        if (itemHolder != null) {
            // Each child of the group is cast to RadioButton, and every one gets the same
            // listener.
            for (int i = 0; i < itemHolder.dispositionRdGrp.getChildCount(); i++) {
                RadioButton rdBtn = (RadioButton) itemHolder.dispositionRdGrp.getChildAt(i);
                rdBtn.setOnClickListener(onClickListener);
            }
        }
    }

    private void setDispositionRdGrpCheckId(RowViewHolder rowViewHolder) {
        for (int i = 0; i < rowViewHolder.dispositionRdGrp.getChildCount(); i++) {
            RadioButton rdBtn = (RadioButton) rowViewHolder.dispositionRdGrp.getChildAt(i);
            // The tag and the stored disposition are compared ignoring case. The last matching
            // button stays checked, and with no match the group's check state is left as it was.
            if (rdBtn != null && TextUtils.areTwoStrEqIgnore(rdBtn.getTag() + "", rowViewHolder.data.disposition)) {
                rowViewHolder.dispositionRdGrp.check(rdBtn.getId());
            }
        }
        // The reason text is restored only when it is valid, so an empty stored reason leaves
        // whatever text the field already holds.
        if (rowViewHolder.dispositionRdGrp.getCheckedRadioButtonId() == R.id.rd_other) {
            ListItemUtil.showViews(rowViewHolder.otherEt);
            if (TextUtils.isTextValid(rowViewHolder.data.dispositionReason)) {
                rowViewHolder.otherEt.setText(rowViewHolder.data.dispositionReason);
            }
        }
    }

    private void setDeliveryBySpData(RowViewHolder itemHolder) {
        ArrayList<SpinnerItem> spinnerItems = SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().getDeliveryByData());
        SpinnerUtil.setSpinnerAdapter(mActivity, itemHolder.deliverBySp, spinnerItems, spinnerItem -> {
            CaseSettingsModel.SpinnerOptionData data = (CaseSettingsModel.SpinnerOptionData) spinnerItem.dataItem;
            if (data != null) {
                itemHolder.data.deliveryPerformedBy = data.key;
                // The key OP, in any letter case, switches the provider search to
                // REFERRING_PROVIDER_NEW; every other key uses DEFAULT.
                boolean isReferringReq = TextUtils.areTwoStrEqIgnore(data.key, "OP");
                if (itemHolder.deliveryProviderLayout != null) {
                    itemHolder.deliveryProviderLayout.setProviderSearchType(
                            isReferringReq ? ProviderSearchType.REFERRING_PROVIDER_NEW : ProviderSearchType.DEFAULT
                    );
                }
                // Any selection shows the search layout and the physician field, which start
                // hidden on each bind.
                showHideProviderLayout(itemHolder, true);
                if(mAddDelDateReqListener != null) {
                    mAddDelDateReqListener.onCheckForDelDateReq();
                }
            }
        });
        if(TextUtils.isValidValues(itemHolder.data.deliveryPerformedBy)) {
            // The stored key is mapped to its display label, and the spinner default is set from
            // that label.
            String deliveryByVal = CaseSettingsModel.getInstance().getDeliveryByKey(itemHolder.data.deliveryPerformedBy);
            SpinnerUtil.setSpinnerDefaultData(itemHolder.deliverBySp, deliveryByVal);
            showHideProviderLayout(itemHolder, true);
        }
    }

    private void showHideProviderLayout(RowViewHolder itemHolder, boolean isVisible) {
        // Both views are hidden first and shown again together, so the search layout and the
        // physician name field share the same visibility after each call.
        ListItemUtil.goneViews(itemHolder.searchLayout, itemHolder.physicianNameEt);
        if(isVisible) {
            ListItemUtil.showViews(itemHolder.searchLayout, itemHolder.physicianNameEt);
        }
    }

    private void setInfantStatusSpData(RowViewHolder itemHolder) {
        ArrayList<SpinnerItem> spinnerItems = SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().getInfantStatusList());
        SpinnerUtil.setSpinnerAdapter(mActivity, itemHolder.infantStatusSp, spinnerItems, spinnerItem -> {
            CaseSettingsModel.SpinnerOptionData data = (CaseSettingsModel.SpinnerOptionData) spinnerItem.dataItem;
            if (data != null) {
                // Only the key alive, ignoring case, shows llInfantStatus; any other status hides
                // it.
                itemHolder.data.infantStatus = data.key;
                ListItemUtil.goneViews(itemHolder.llInfantStatus);
                if(TextUtils.areTwoStrEqIgnore(data.key, "alive")){
                    ListItemUtil.showViews(itemHolder.llInfantStatus);
                }
                if(mAddDelDateReqListener != null) {
                    mAddDelDateReqListener.onCheckForDelDateReq();
                }
            }
        });
        // Restoring a stored status repeats the alive check, so the section matches the entry
        // without waiting for a selection event.
        if(TextUtils.isValidValues(itemHolder.data.infantStatus)) {
            String statusVal = CaseSettingsModel.getInstance().getInfantStatusByKey(itemHolder.data.infantStatus);
            SpinnerUtil.setSpinnerDefaultData(itemHolder.infantStatusSp, statusVal);
            ListItemUtil.goneViews(itemHolder.llInfantStatus);
            if(TextUtils.areTwoStrEqIgnore(itemHolder.data.infantStatus, "alive")){
                ListItemUtil.showViews(itemHolder.llInfantStatus);
            }
        }
    }

    /**
     * Returns the same list the adapter binds, which carries every edit made in the rows.
     */
    public ArrayList<NeonatalData> getDataList() {
        return dataList;
    }

    private void attachTextWatcher(NeonatalRvAdapter.RowViewHolder rowViewHolder) {
        //birthWeight
        rowViewHolder.birthWeightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the holder's data when the watcher fires, so the text goes into whichever
                // entry the holder is bound to at that moment.
                rowViewHolder.data.birthWeight = s.toString();
                if(mAddDelDateReqListener != null) {
                    mAddDelDateReqListener.onCheckForDelDateReq();
                }
            }
        });

        //newbornPhysician
        rowViewHolder.physicianNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rowViewHolder.data.newbornPhysician = s.toString();
                if(mAddDelDateReqListener != null) {
                    mAddDelDateReqListener.onCheckForDelDateReq();
                }
            }
        });

        //otherEt
        rowViewHolder.otherEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The reason is stored whatever disposition is selected.
                rowViewHolder.data.dispositionReason = s.toString();
                if(mAddDelDateReqListener != null) {
                    mAddDelDateReqListener.onCheckForDelDateReq();
                }
            }
        });
    }

    /**
     * Returns inside the first pass of the loop, so only the first entry is checked. The result is
     * true when any of its six fields holds a valid value, and false for a null or empty list.
     */
    public boolean isFormDataValid() {
        if (ListUtil.isValidArrayList(dataList)) {
            for (NeonatalData data : dataList) {
                return TextUtils.isAnyValidValues(data.infantStatus, data.birthWeight, data.deliveryPerformedBy,
                        data.deliveryProvider, data.disposition, data.newbornPhysician);
            }
        }
        return false;
    }

    /**
     * Shared by every row, so either all titled rows show their titles or none do.
     */
    private boolean isShowTitle() {
        return ListUtil.isValidArrayList(dataList) && dataList.size() > 1;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout searchLayout;
        EditText birthWeightEt, physicianNameEt, otherEt;
        TextView titleTv;
        RadioGroup dispositionRdGrp;
        LinearLayout llInfantStatus;
        MaterialSpinner deliverBySp, infantStatusSp;
        ProviderSearchLayoutUtil.SearchLayout.DefaultProvider deliveryProviderLayout;
        /**
         * Replaced on each bind; the text watchers, spinner callbacks and provider layout setup
         * read the current entry from here.
         */
        NeonatalData data;//current item data

        RowViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter-wide mAQuery with one scoped to this item view, which the
            // field helpers below use to find their views.
            mAQuery = new AQuery(mActivity, itemView);

            titleTv = ListItemUtil.getTV(itemView, R.id.title_tv);
            llInfantStatus = ListItemUtil.getLinearLayout(itemView, R.id.ll_infant_status);
            physicianNameEt = Util.getFloatingLabelInput(mAQuery, "Newborn`s Physician"
                    , R.id.etPhysicianName, 55, false);
            birthWeightEt = Util.getNumberFloatingInput(mAQuery, "Birth Weight"
                    , R.id.edt_birth_weight, 0, false);
            otherEt = Util.getFloatingLabelInput(mAQuery, "Reason"
                    , R.id.edt_other, 0, false);
            dispositionRdGrp = ListItemUtil.getRadioGp(itemView, R.id.rd_grp_disposition);
            deliverBySp = SpinnerUtil.getCustomSpinnerForDialog(mActivity, itemView,
                    "Delivery Performed by", R.id.sp_deliver_by, false, null);
            infantStatusSp = SpinnerUtil.getCustomSpinnerForDialog(mActivity, itemView,
                    "Infant Status", R.id.sp_infant_status, false, null);
            searchLayout = ListItemUtil.getRelativeLayout(itemView, R.id.ll_deliver_search);
        }

    }
}
