/*
 * Edits a patient's surgical history form whose state lives in the shared AddSurgicalFormModel
 * singleton: the date, the unremarkable flag, the overall comments and the list of selected ICD
 * entries. Each selected entry is shown as a row in a RecyclerView. Tapping a row, or the add
 * icon, replaces this screen with AddSurgicalHistoryFragment. Because initViews rebuilds every
 * field from the singleton, values survive that round trip. Saving validates the date and entries,
 * flattens everything into a string map with a JSON array of surgeries, and posts it through
 * HistoryService. The reply is handled by the method named in the CallBack,
 * addSurgicalHistoryCallback.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalFormModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalFormModel.SelectedICDData;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateCrossListener;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddSurgicalICDFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Direction string read from the fragment arguments. It is passed on to the child fragment,
     * tags the encounter key on save, and tells the callback whether the screen was opened from a
     * provider note.
     */
    private String mNavigationDirection;
    private HistoryService mHistoryService;
    private EditText edtDate;
    private CheckBox chkUnremarkable;
    private RecyclerView rvFormData;
    private EditText edtOverallComments;
    private FormDataRvAdapter mFormDataRvAdapter;

    /**
     * Stores the type with Util.putDirOnly; onCreate reads it back through getArgDirStr into
     * mNavigationDirection.
     */
    public static AddSurgicalICDFragment newInstance(String type) {
        AddSurgicalICDFragment fragment = new AddSurgicalICDFragment();
        Util.putDirOnly(fragment, type);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        mHistoryService = new HistoryService(getAct());
        // Loads the surgical history settings when the fragment is created, before any view
        // exists.
        HistoryUtil.getInstance().loadSetting(getAct(), "", HistoryUtil.HistorySettingType.SURGICAL, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_surgical_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The date field is picker-driven, so dictation stays off for it and is enabled only on
        // the overall comments field; onDestroyView closes the NuanceUtil session.
        disableSpeechViewDelay(edtDate);
        enableSpeechViewDelay(edtOverallComments);

    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    private void initViews() {
        // Clearing the field with its cross icon also nulls the model date, so nothing stale is
        // kept; saveForm re-reads the field text anyway.
        edtDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_date_time, true, new DateCrossListener() {
            @Override
            public void crossClicked() {
                AddSurgicalFormModel.getInstance().date = null;
            }
        }, true);
        // A tap shows both the time and the date picker for the same field. When the time is set,
        // the field text is converted to server format and written to the model only if the
        // conversion gives a valid value, otherwise the model keeps its previous date.
        edtDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), edtDate, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), edtDate, false, true);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                            String selectedDate = DateTimeUtil.getServerDateTime(TextUtils.getFieldText(edtDate));
                            if (TextUtils.isValidValues(selectedDate)) {
                                AddSurgicalFormModel.getInstance().date = selectedDate;
                            }
                        }
                    );
        });


        chkUnremarkable = getCheckBox(mAQuery, R.id.chk_unremarkable);
        // The checkbox starts from the model flag and writes back on every click, then re-applies
        // the enabled state of the add icon and rows.
        chkUnremarkable.setChecked(AddSurgicalFormModel.getInstance().unremarkable);
        chkUnremarkable.setOnClickListener(view -> {
            AddSurgicalFormModel.getInstance().unremarkable = chkUnremarkable.isChecked();
            disabledFields();
        });

        rvFormData = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        edtOverallComments = Util.getFloatingLabelCommentInput(mAQuery, "Overall Comments", R.id.edt_overall_comments, false);
        // The adapter must exist before disabledFields runs at the end of initViews, or
        // toggleFormCtrl would find no adapter to disable.
        setFormRvAdapter();

        // A model date matching "yyyy-MM-dd HH:mm" is shown in display format. Any other value,
        // including null on a fresh form, is replaced by the current date time, which is stored in
        // the model and put in the field unchanged.
        if (DateTimeUtil.isDateValid(AddSurgicalFormModel.getInstance().date, "yyyy-MM-dd HH:mm")) {
            String date = DateTimeUtil.getDisplayDateTime(AddSurgicalFormModel.getInstance().date);
            edtDate.setText(date);
        } else {
            String serverDateStamp = DateTimeUtil.getCurrentDateTime(false);
            AddSurgicalFormModel.getInstance().date = serverDateStamp;
            String date = serverDateStamp;
            edtDate.setText(date);
        }

        if (TextUtils.isValidValues(AddSurgicalFormModel.getInstance().overallComments)) {
            edtOverallComments.setText(AddSurgicalFormModel.getInstance().overallComments);
        }

        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.addPlusTitleTv).text("Surgical History");
        // The add icon opens the entry editor with no data and position -1, unlike row clicks,
        // which pass an existing entry and its index.
        mAQuery.id(R.id.addPlusImgV).clicked(view -> {
            BaseActivity.replaceFragmentByTag(getAct(), AddSurgicalHistoryFragment.newInstance(null, mNavigationDirection,-1));
        });
        disabledFields();
    }

    /**
     * The form is enabled exactly when "unremarkable" is unchecked: the add icon is hidden and row
     * clicks are switched off while it is checked.
     */
    private void disabledFields() {
        boolean enable = !chkUnremarkable.isChecked();
        if (enable) {
            showView(mAQuery, R.id.addPlusImgV);
        } else {
            goneView(mAQuery, R.id.addPlusImgV);
        }
        toggleFormCtrl(enable);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveForm();
        } else if (id == R.id.btnCancel) {
            popupBackDefault();
        }
    }

    @Override
    public void onCustomBackPress() {
        // The discard prompt appears only when at least one entry has been selected; an empty list
        // leaves without asking.
        if (AddSurgicalFormModel.getInstance().isValidSelectedIcdDataList()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, buttonId -> {
                if (buttonId == DialogUtil.CONFIRM_YES) {
                    // Calls the base back handling from inside the dialog lambda, where a plain
                    // super call would not refer to the fragment.
                    AddSurgicalICDFragment.super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    private void saveForm() {
        // The date is always re-derived from the field text here, overriding whatever the picker
        // or initViews stored earlier.
        AddSurgicalFormModel.getInstance().date = DateTimeUtil.getServerDateTime(TextUtils.getFieldText(edtDate));
        if (!TextUtils.isValidValues(AddSurgicalFormModel.getInstance().date)) {
            showToast("Date can't be empty.");
            return;
        }
        boolean isUnremarkable = chkUnremarkable.isChecked();
        // An empty entry list is rejected unless the form is marked unremarkable. For example, an
        // empty list with the box checked passes, and the same list unchecked shows "Please add a
        // disease".
        if (!AddSurgicalFormModel.getInstance().isValidSelectedIcdDataList() && !isUnremarkable) {
            showToast("Please add a disease");
            return;
        }
        // Every request value is a string; the boolean goes through getStrForBool and the entries
        // are sent as one JSON array string.
        HashMap<String, String> param = new HashMap<>();
        param.put("pid", AppData.getInstance().getSelectedPatient().pid);
        param.put("unremarkable", TextUtils.getStrForBool(chkUnremarkable.isChecked()));
        param.put("overall_comments", TextUtils.getFieldText(edtOverallComments));
        param.put("date", AddSurgicalFormModel.getInstance().date);
        // For an unremarkable form the SurgicalHistory key is left out entirely, even if entries
        // remain in the model.
        if (!isUnremarkable) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (SelectedICDData selectedICDData : AddSurgicalFormModel.getInstance().selectedICDDataList) {
                    // Entries without surgical details are skipped. If every entry lacks them, the
                    // SurgicalHistory key is never added.
                    if (selectedICDData.surgicalData != null) {
                        JSONObject jsonObject = new JSONObject();
                        // Free-text fields go through getFormatText, while the surgery date and
                        // age are put as stored.
                        jsonObject.put("icdText", HistoryUtil.getICDText(selectedICDData.icdCode));
                        jsonObject.put("date_surgery", selectedICDData.surgicalData.dateSurgery);
                        jsonObject.put("age_surgery", selectedICDData.surgicalData.ageSurgery);
                        jsonObject.put("reason", TextUtils.getFormatText(selectedICDData.surgicalData.reason));
                        jsonObject.put("location", TextUtils.getFormatText(selectedICDData.surgicalData.location));
                        jsonObject.put("status", TextUtils.getFormatText(selectedICDData.surgicalData.status));
                        jsonObject.put("ordering_provider", TextUtils.getFormatText(selectedICDData.surgicalData.orderingProviderName));
                        jsonObject.put("rendering_provider", TextUtils.getFormatText(selectedICDData.surgicalData.renderingProviderName));
                        jsonObject.put("comments", TextUtils.getFormatText(selectedICDData.surgicalData.comments));
                        // The ICD code and CPT array are added only when present, so those keys
                        // can be missing from individual objects.
                        if (selectedICDData.icdCode != null) {
                            jsonObject.put("icd10_code", HistoryUtil.getDiseaseForPost(selectedICDData.icdCode));
                        }
                        if (ListUtil.isValidArrayList(selectedICDData.surgicalData.cptProcedure)) {
                            jsonObject.put("cpt", HistoryUtil.getCptArrayForPost(selectedICDData.surgicalData.cptProcedure));
                        }

                        jsonArray.put(jsonObject);
                        // Re-put after each added entry with the array so far. For three valid
                        // entries the value is written three times, and the last write holds all
                        // three objects.
                        param.put("SurgicalHistory", jsonArray.toString());
                    }
                }
            } catch (Exception e) {
                // A failure while building the JSON is only logged; the request below is still
                // sent with whatever keys were already set.
                Logger.logException(e);
            }
        }
        // Registers the surgical_history key for the encounter before the request is sent.
        HistoryUtil.addKeyForEnc(mNavigationDirection, "surgical_history");
        mHistoryService.addSurgicalHistory(param, new CallBack(this, "addSurgicalHistoryCallback"), true);
    }

    /**
     * Invoked with the response parsed into a GeneralModel. The server message is shown in every
     * case, but the screen closes only when the general code is valid, so a failed save keeps the
     * form open for another try.
     */
    public void addSurgicalHistoryCallback(Object sender, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // Marks provider-note history data as not loaded so it is fetched again after
                // returning there.
                ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
            }
            popupBack();
        }
    }

    /**
     * The adapter is created only when entries exist. With an empty list mFormDataRvAdapter stays
     * null and the empty view shows the no-disease text instead.
     */
    private void setFormRvAdapter() {
        if (AddSurgicalFormModel.getInstance().isValidSelectedIcdDataList()) {
            // Detaches the old adapter before attaching a new one built over the model's own list.
            rvFormData.setAdapter(null);
            mFormDataRvAdapter = new FormDataRvAdapter(getAct(), AddSurgicalFormModel.getInstance().selectedICDDataList, itemClickListener);
            rvFormData.setAdapter(mFormDataRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvFormData);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, HistoryUtil.NO_DISEASE_FOUND);
        }
    }

    /**
     * Opens the editor for the tapped entry's surgical data, passing its list position so that
     * entry can be identified.
     */
    SurgicalItemClickListener itemClickListener = new SurgicalItemClickListener() {
        @Override
        public void onItemClick(AddSurgicalFormModel.SelectedICDData selectedICDData, int position) {
            if (selectedICDData != null) {
                BaseActivity.replaceFragmentByTag(getAct(), AddSurgicalHistoryFragment.newInstance(selectedICDData.surgicalData, mNavigationDirection, position));
            }
        }
    };

    /**
     * Binds one row per selected entry. The list reference it holds is the one passed by
     * setFormRvAdapter, and the enable flag controls whether rows react to taps and removal.
     */
    private class FormDataRvAdapter extends RecyclerView.Adapter<FormDataRvAdapter.ViewHolder> {
        private ArrayList<SelectedICDData> dataList;
        private SurgicalItemClickListener clickListener;
        private LayoutInflater mInflater;
        private boolean enable = true;

        FormDataRvAdapter(FragmentActivity context, ArrayList<SelectedICDData> dataList, SurgicalItemClickListener clickListener) {
            this.dataList = dataList;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.clickListener = clickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mItemView;
            TextView tvSurgicalDisease;
            TextView tvIcdCode;
            TextView tvSurgicalReason;
            TextView tvSurgicalStatus;
            TextView tvSurgicalLocation;
            TextView tvSurgicalDate;
            TextView tvAgeAtSurgery;
            ImageView imgRemove;
            ImageView imgSurgicalComments;

            ViewHolder(View itemView) {
                super(itemView);

                this.tvIcdCode = ListItemUtil.getTV(itemView, R.id.tv_icd_code);
                this.tvSurgicalReason = ListItemUtil.getTV(itemView, R.id.tvSurgeryReason);
                this.tvSurgicalStatus = ListItemUtil.getTV(itemView, R.id.tvSurgicalHistoryStatus);
                this.tvSurgicalLocation = ListItemUtil.getTV(itemView, R.id.tvSurgicalHistoryLocation);
                this.tvSurgicalDate = ListItemUtil.getTV(itemView, R.id.tvSurgicalHistoryDate);
                this.tvAgeAtSurgery = ListItemUtil.getTV(itemView, R.id.tvAgeAtSurgery);
                this.imgRemove = ListItemUtil.getImgV(itemView, R.id.img_remove);
                this.imgSurgicalComments = ListItemUtil.getImgV(itemView, R.id.imgSurgicalHistoryComments);
                this.tvSurgicalDisease = ListItemUtil.getTV(itemView, R.id.tvSurgeryDisease);
                // The inflated row root is cast to LinearLayout, so the item layout's root must be
                // one.
                this.mItemView = (LinearLayout) itemView;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.add_surigical_form_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Disease text falls back to NONE when the entry has no ICD code or its code text is
            // invalid; otherwise it reads "code - short description".
            final SelectedICDData selectedICDData = getItem(position);

            // text Disease
            String diseaseText = NONE;
            if (selectedICDData.icdCode != null && TextUtils.isValidValues(selectedICDData.icdCode.code)) {
                diseaseText = selectedICDData.icdCode.code + " - " + selectedICDData.icdCode.shortDesc;
            }
            TextUtils.setLabelText(holder.tvSurgicalDisease, "Disease: ", diseaseText);


            // getText Cpt Procedure
            if (selectedICDData.surgicalData != null) {
                // Each CPT procedure adds a line of "code - short description" after
                // appendNewLine; with no procedures the text stays NONE.
                String cptText = NONE;
                if (ListUtil.isValidList(selectedICDData.surgicalData.cptProcedure)) {
                    for (CptSearchModel cpt : selectedICDData.surgicalData.cptProcedure) {
                        cptText = Util.appendNewLine(cptText);
                        cptText += cpt.cptCode + " - " + cpt.cptDescShort;
                    }

                }
                holder.tvIcdCode.setText(cptText);
                TextUtils.setLabelText(holder.tvSurgicalReason, "Reason of Surgery: ", selectedICDData.surgicalData.reason);
                TextUtils.setLabelText(holder.tvSurgicalStatus, "Status: ", selectedICDData.surgicalData.status);
                TextUtils.setLabelText(holder.tvSurgicalLocation, "Location: ", selectedICDData.surgicalData.location);
                TextUtils.setDateLabelText(holder.tvSurgicalDate, "Date: ", selectedICDData.surgicalData.dateSurgery);
                TextUtils.setLabelText(holder.tvAgeAtSurgery, "Age at Surgery: ", selectedICDData.surgicalData.ageSurgery);
            }

            //setComments
            TextUtils.setCommentsView(getAct(), holder.imgSurgicalComments,
                    selectedICDData.surgicalData != null ? selectedICDData.surgicalData.comments : null, NONE, false, false);


            // Recycled holders may carry a listener from an earlier bind, so it is cleared first
            // and set again only when a listener exists and rows are enabled.
            holder.mItemView.setOnClickListener(null);
            if (clickListener != null && enable) {
                holder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(selectedICDData, position);
                    }
                });
                // The entry is kept as the row's tag so it can be read back from the view.
                holder.mItemView.setTag(selectedICDData);

                holder.imgRemove.setOnClickListener(view -> {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, i -> {
                        if (i == DialogUtil.CONFIRM_YES) {
                            // After confirmation the entry is removed from the model list and the
                            // adapter list, then all rows are rebound.
                            AddSurgicalFormModel.getInstance().selectedICDDataList.remove(selectedICDData);
                            dataList.remove(selectedICDData);
                            notifyDataSetChanged();
                        }
                    });
                });
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Changing the flag rebinds every visible row so listeners are added or omitted to match.
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
            notifyDataSetChanged();
        }

        public SelectedICDData getItem(int position) {
            return this.dataList.get(position);
        }
    }

    /**
     * Has no effect when no adapter was created, which happens when the list was empty at setup.
     */
    private void toggleFormCtrl(boolean enable) {
        if (mFormDataRvAdapter != null) {
            mFormDataRvAdapter.setEnable(enable);
        }
    }

    /**
     * Callback from a row tap, carrying the entry and its adapter position.
     */
    public interface SurgicalItemClickListener {
        void onItemClick(SelectedICDData selectedICDData, int position);
    }

    /**
     * Hides the bottom button layout while the keyboard is visible and shows it again once the
     * keyboard closes.
     */
    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (isVisible) {
            HistoryUtil.hideBottomLayout(mAQuery);
        } else {
            HistoryUtil.showBottomLayout(mAQuery);
        }
    }
}
