/*
 * Lets the user edit a list of doses inside a dialog that fills the screen, where each dose has a
 * criteria spinner and one or two dates. getInstance puts the caller's list into the arguments and
 * onCreate reads it back. onViewCreated builds the AQuery helper before initDialogView wires the
 * RecyclerView adapter and the add, cancel and save buttons. The adapter edits its model objects
 * in place as spinners and date pickers report values, and Save hands that same list to the
 * SaveDoseListListener only after isDataValid passes. Cancel asks for confirmation whenever
 * isNewDataExist finds entered data.
 */
package util.utilities.frequency;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.frequency.models.DoseItemModel;
import util.utilities.frequency.models.FrequencyMetaListModel;
import util.utilities.frequency.models.SpinnerItemModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Full-screen dialog fragment for editing a list of frequency doses.
 */
public class AddFrequencyDosesDialogFragment extends DialogFragmentBase {
    /**
     * Argument key under which the dose list travels in the fragment's Bundle.
     */
    private static String BUNDLE_DOSE_LIST = "BUNDLE_DOSE_LIST_KEY";
    private DoseRecyclerAdapter mDosesRecyclerAdapter;
    private RecyclerView mDosesRecyclerView;
    private SaveDoseListListener mSaveDoseListListener;
    /**
     * List being edited; the adapter holds this same instance, so row edits show up here and in
     * what Save delivers.
     */
    private ArrayList<DoseItemModel> mDoseDataList;

    /**
     * Must be set before Save is pressed for the edited list to reach anyone; with no listener,
     * Save only dismisses.
     */
    public void setSaveDoseListListener(SaveDoseListListener listener) {
        mSaveDoseListListener = listener;
    }

    /**
     * The list is stored as a Serializable argument so it is restored with the fragment; onCreate
     * reads these arguments, so the fragment should be created through this method.
     */
    public static AddFrequencyDosesDialogFragment getInstance(ArrayList<DoseItemModel> doseDataList) {

        AddFrequencyDosesDialogFragment mDialog = new AddFrequencyDosesDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DOSE_LIST, doseDataList);
        mDialog.setArguments(args);

        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDoseDataList = (ArrayList<DoseItemModel>) getArguments().getSerializable(BUNDLE_DOSE_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frequency_doses_dialog_layout,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);
        // mAQuery must exist before initDialogView, which looks up every view through it.
        mAQuery = new AQuery(getActivity(), view);
        initDialogView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() can be null, for example when the fragment is not shown as a dialog, and the
        // resize is then skipped.
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            // Give height and width manually to adjust its layout
            mDialog.getWindow()
                    .setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
        }

    }

    private void initDialogView() {
        mDosesRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // A missing or rejected list is replaced by one blank dose, so the screen always starts
        // with a row and the adapter never gets null.
        if (!Util.isValidList(mDoseDataList)) {
            mDoseDataList = new ArrayList<>();
            mDoseDataList.add(new DoseItemModel());
        }
        //Set RecyclerView Adapter
        mDosesRecyclerAdapter = new DoseRecyclerAdapter(getActivity(), mDoseDataList);
        mDosesRecyclerView.setAdapter(null);
        mDosesRecyclerView.setAdapter(mDosesRecyclerAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mDosesRecyclerView);

        ((AQuery) mAQuery.id(R.id.text_add_more)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDosesRecyclerAdapter.addNewDose();
            }
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved input triggers a confirmation; only the confirm-yes choice dismisses,
                // and any other choice keeps the dialog open.
                if (isNewDataExist()) {
                    DialogUtil.showConformationDialog(getActivity(), "Cancel", "Are you sure you want to proceed without saving information?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            if (position == DialogUtil.CONFIRM_YES) {
                                dismiss();
                            }
                        }
                    });
                } else
                    dismiss();
            }
        });

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the adapter's live list, not a copy, and dismissal follows
                // whether or not a listener is set.
                if (isDataValid()) {
                    if (mSaveDoseListListener != null) {
                        mSaveDoseListListener.onSavePressed(mDosesRecyclerAdapter.dataList);
                    }
                    dismiss();

                } else {
                    // Invalid rows keep the dialog open so the user can fill them in.
                    DialogUtil.showInformationDialog(getActivity(), "Save", "Please provide all information to save Dose Frequency.", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            // Information only, nothing to do on dismissal
                        }
                    });

                }
            }
        });

    }


    /**
     * Every row needs a start date, and a row whose criteria equals the between option (ignoring
     * case) also needs an end date; the first failing row stops the loop. Example: rows {start
     * set, criteria between, no end} and {start set} give false at the first row. An empty list
     * gives true.
     */
    public boolean isDataValid() {
        boolean isValid = true;
        for (DoseItemModel item : mDosesRecyclerAdapter.dataList) {
            if (!TextUtils.isValidValues(item.doseStartDate)) {
                isValid = false;
                break;
            } else {
                if (TextUtils.isValidValues(item.doseCriteria) &&
                        item.doseCriteria.equalsIgnoreCase(FrequencyUtil.SPINNER_BETWEEN_OPTION_ID)
                        && !TextUtils.isValidValues(item.doseEndDate)) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }


    /**
     * Reports entered data when there is more than one row, or when the single first row has a
     * start or end date; a changed criteria alone does not count. It reads the adapter, so it only
     * works after initDialogView.
     */
    public boolean isNewDataExist() {
        boolean isExist = false;
        if (Util.isValidList(mDosesRecyclerAdapter.dataList)) {
            if (mDosesRecyclerAdapter.dataList.size() > 1 ||
                    TextUtils.isAnyValidValues(mDosesRecyclerAdapter.dataList.get(0).doseStartDate,
                            mDosesRecyclerAdapter.dataList.get(0).doseEndDate)) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Receives the edited dose list when Save passes validation.
     */
    public interface SaveDoseListListener {

        void onSavePressed(ArrayList<DoseItemModel> data);

    }

    /**
     * Builds spinner entries from the shared FrequencyMetaListModel singleton and keeps each
     * source model as the entry's data, so the click handler can read its optionId. An empty list
     * comes back when the meta data fails isDoseCriteriaDataValid. The list is rebuilt on every
     * row bind.
     */
    public ArrayList<SpinnerItem> getDoseSpinnerOptions() {
        ArrayList<SpinnerItem> listItems = new ArrayList<SpinnerItem>();
        if (FrequencyMetaListModel.getInstance().isDoseCriteriaDataValid()) {
            for (SpinnerItemModel item : FrequencyMetaListModel.getInstance().response.data.doseCriteriaList) {
                //Add Data
                SpinnerItem listItem = new SpinnerItem(TextUtils.getValidText(item.title), item);
                listItems.add(listItem);
            }
        }
        return listItems;
    }


    /**
     * Binds each DoseItemModel to a row and writes spinner and date choices straight back into the
     * list it was given.
     */
    private class DoseRecyclerAdapter extends RecyclerView.Adapter<DoseRecyclerAdapter.ListViewHolder> {

        /**
         * Same list instance as mDoseDataList; the outer fragment's save and check methods read it
         * directly.
         */
        private ArrayList<DoseItemModel> dataList;
        private FragmentActivity mContext;

        public DoseRecyclerAdapter(FragmentActivity mContext, ArrayList<DoseItemModel> data) {
            this.dataList = data;
            this.mContext = mContext;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutUtil.getLayoutInflater(mContext)
                    .inflate(R.layout.add_dose_list_item, parent, false);

            ListViewHolder listViewHolder = new ListViewHolder(itemView);

            return listViewHolder;
        }

        @Override
        public void onBindViewHolder(final ListViewHolder holder, final int rowPosition) {
            DoseItemModel currentItem = dataList.get(rowPosition);
            // Titles are 1-based, so the row at position 0 shows Dose 1.
            holder.tvDoseTitle.setText("Dose " + (rowPosition + 1));
            // Handlers capture rowPosition; they stay correct because adding or deleting calls
            // notifyDataSetChanged, which rebinds every row.
            SpinnerUtil.setSpinnerAdapter(mContext, holder.spDoseFreq,
                    getDoseSpinnerOptions(), new SpinnerItemClickListener() {
                        @Override
                        public void onItemClicked(SpinnerItem item) {
                            SpinnerItemModel dataItem = (SpinnerItemModel) item.dataItem;
                            changeDateLayout(holder, dataItem.optionId);
                            dataList.get(rowPosition).doseCriteria = dataItem.optionId;
                        }
                    });
            // A row without criteria gets the default option, and that choice is written back to
            // the model so validation and Save see it even if the user never touches the spinner.
            String strCriteria;
            if (TextUtils.isValidValues(currentItem.doseCriteria))
                strCriteria = currentItem.doseCriteria;
            else
                strCriteria = FrequencyUtil.getDoseDefaultOption();
            SpinnerUtil.setSpinnerDefaultDataNoDelay(holder.spDoseFreq,
                    FrequencyMetaListModel.getInstance().getDoseOptionTitleFromKey(strCriteria));
            dataList.get(rowPosition).doseCriteria = strCriteria;
            ((AQuery) holder.aQuery.id(R.id.et_dose_date2)).gone();
            // Hiding delete on a lone row keeps at least one dose in the list, which
            // isNewDataExist reads at index 0.
            holder.imageCross.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            holder.imageCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.showConformationDialog(mContext, "Delete", "Do you want to delete this dose?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            // Position 0 of the confirmation is taken as yes and removes this row.
                            if (position == 0) {
                                deleteItem(rowPosition);
                            }
                        }
                    });
                }
            });
            // Both fields are cleared before refilling so a recycled view never shows another
            // row's dates when this row has none.
            holder.etDoseDate1.setText("");
            holder.etDoseDate2.setText("");
            changeDateLayout(holder, currentItem.doseCriteria);
            if (TextUtils.isValidValues(currentItem.doseStartDate)) {
                holder.etDoseDate1.setText(currentItem.doseStartDate);
            }
            if (TextUtils.isValidValues(currentItem.doseEndDate)) {
                holder.etDoseDate2.setText(currentItem.doseEndDate);
            }
            // When the picker reports a date, the field's text is compared with the row's stored
            // end date; a start later than that end is rejected with a toast, the field is
            // emptied, and the method returns before the model is touched.
            holder.etDoseDate1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), view, false, false);
                    DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil.OnDateSetCustomListener() {
                        @Override
                        public void onDateSetCustom() {
                            if (DateTimeUtil.isValidDate(holder.etDoseDate1.getText().toString())
                                    && DateTimeUtil.isValidDate(currentItem.doseEndDate)) {
                                if (DateTimeUtil.isStartDateGreater(holder.etDoseDate1.getText().toString(), currentItem.doseEndDate)) {
                                    ToastUtil.getInstance().showToastMsg(getActivity(), "From Date should be smaller or equal to To Date");
                                    holder.etDoseDate1.getText().clear();
                                    return;
                                }
                            }
                            // Only a date that passed the check, or could not be compared because
                            // either side was invalid, is stored in the model.
                            dataList.get(rowPosition).doseStartDate = "" + holder.etDoseDate1.getText().toString();

                        }
                    });
                }
            });

            // Mirrors the start-date handler: a new end date earlier than the stored start date is
            // cleared and not saved, while an equal date is accepted.
            holder.etDoseDate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), view, false, false);
                    DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil.OnDateSetCustomListener() {
                        @Override
                        public void onDateSetCustom() {
                            if (DateTimeUtil.isValidDate(holder.etDoseDate2.getText().toString())
                                    && DateTimeUtil.isValidDate(currentItem.doseStartDate)) {
                                if (DateTimeUtil.isStartDateGreater(currentItem.doseStartDate, holder.etDoseDate2.getText().toString())) {
                                    ToastUtil.getInstance().showToastMsg(getActivity(), "From Date should be smaller or equal to To Date");
                                    holder.etDoseDate2.getText().clear();
                                    return;
                                }
                            }
                            dataList.get(rowPosition).doseEndDate = "" + holder.etDoseDate2.getText().toString();

                        }
                    });
                }
            });
        }

        /**
         * An empty or invalid optionId leaves the layout as it is. The between option shows the
         * second field and relabels the first From; any other option relabels it Date, hides the
         * second field and empties its text.
         */
        private void changeDateLayout(ListViewHolder holder, String optionId) {
            if (TextUtils.isValidValues(optionId)) {
                //Show the second date only for the "between" option
                if (optionId.equalsIgnoreCase(FrequencyUtil.SPINNER_BETWEEN_OPTION_ID)) {
                    ((AQuery) holder.aQuery.id(R.id.et_dose_date2)).visible();
                    Util.setFloatingLabelInputHint(holder.aQuery, "From", R.id.et_dose_date1, true);
                } else {
                    Util.setFloatingLabelInputHint(holder.aQuery, "Date", R.id.et_dose_date1, true);
                    ((AQuery) holder.aQuery.id(R.id.et_dose_date2)).gone();
                    holder.etDoseDate2.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(this.dataList);
        }


        /**
         * Looks up the row's views once, when the holder is created, so binding only updates their
         * content.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            AQuery aQuery;
            TextView tvDoseTitle;
            MaterialSpinner spDoseFreq;

            EditText etDoseDate1, etDoseDate2;
            ImageView imageCross;

            public ListViewHolder(View rowView) {
                super(rowView);
                aQuery = new AQuery(rowView);
                tvDoseTitle = (TextView) rowView.findViewById(R.id.text_dose_title);
                spDoseFreq = SpinnerUtil.getCustomSpinnerForDialog(mContext, rowView, "", R.id.spinner_dose_freq, false, null);
                etDoseDate1 = Util.getDisableFloatingInput(aQuery, "Date", R.id.et_dose_date1, true, null, true);
                etDoseDate2 = Util.getDisableFloatingInput(aQuery, "To", R.id.et_dose_date2, true, null, true);
                imageCross = rowView.findViewById(R.id.image_delete_dose);
            }
        }


        /**
         * Removes the row and rebinds the whole list so titles and captured positions are
         * renumbered; with three doses, deleting Dose 2 makes the old Dose 3 show as Dose 2.
         */
        private void deleteItem(int index) {
            if (Util.isValidList(dataList)) {
                dataList.remove(index);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends a blank dose only when the list passes Util.isValidList; the seeding in
         * initDialogView makes that hold on this screen.
         */
        public void addNewDose() {
            if (Util.isValidList(dataList)) {
                dataList.add(new DoseItemModel());
                notifyDataSetChanged();
            }
        }
    }
}
