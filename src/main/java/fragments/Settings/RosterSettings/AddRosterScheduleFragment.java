/*
 * Lets the user edit a weekly roster kept in the shared RosterSettingsDataModel singleton. Each
 * day row has a checkbox that enables its start and end time fields, plus a nested list of breaks.
 * Edits are written straight into the singleton's RosterDay objects. Because of that, onCreate
 * keeps cloned copies so Cancel can put the entry state back. Time fields open a picker and
 * reformat the chosen time, and text watchers copy the field text into the day. Save only checks
 * the data before leaving, since the edits are already in the model.
 */
package fragments.Settings.RosterSettings;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Settings.RosterSettings.interfaces.RosterBreakListener;
import fragments.Settings.RosterSettings.models.RosterBreak;
import fragments.Settings.RosterSettings.models.RosterDay;
import fragments.Settings.RosterSettings.models.RosterSettingsDataModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AddRosterScheduleFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter<RosterDay> mRosterListAdapter;
    /**
     * Copies made with clone() before any editing; the adapter changes the model's own objects, so
     * this list is where the values on entry are kept.
     */
    private ArrayList<RosterDay> mBackupData;

    public static AddRosterScheduleFragment newInstance() {
        return new AddRosterScheduleFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before the view exists, so the snapshot reflects the model
        // as it was when the screen opened.
        mBackupData = new java.util.ArrayList<>();
        for (RosterDay rosterDay : RosterSettingsDataModel.getInstance().data) {
            mBackupData.add(rosterDay.clone());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roster_schedule, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        setDaysAdapter();
    }

    private void setDaysAdapter() {
        // Clearing the adapter first means an invalid days list leaves an empty list rather than
        // rows from an earlier adapter.
        mRecyclerView.setAdapter(null);
        if (!RosterSettingsDataModel.getInstance().isValidDaysList())
            return;

        // The adapter is given the model's list itself, not a copy, so every change made while
        // binding mutates the singleton directly.
        mRosterListAdapter = new RecyclerViewAdapter<RosterDay>(RosterSettingsDataModel.getInstance().data) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View inflatedLayout = ListItemUtil.getInflatedLayout(getActivity(), R.layout.roster_day_item, parent);
                return new DayViewHolder(inflatedLayout);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder rvHolder, RosterDay data) {
                DayViewHolder dayViewHolder = (DayViewHolder) rvHolder;
                dayViewHolder.mDayCheck.setText(TextUtils.makeFirstLetterCapital(data.day));
                dayViewHolder.mDayCheck.setChecked(data.isChecked);

                dayViewHolder.etStartTime.setEnabled(data.isChecked);
                dayViewHolder.etEndTime.setEnabled(data.isChecked);

                // The checkbox drives both the day's isChecked flag and whether the time fields
                // are enabled; getFieldClickListenerRv ignores clicks on disabled fields.
                dayViewHolder.mDayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    data.isChecked = isChecked;
                    dayViewHolder.etStartTime.setEnabled(isChecked);
                    dayViewHolder.etEndTime.setEnabled(isChecked);
                });

                // A stored time is written into its field only when TextUtils.isValidValues
                // accepts it.
                if (TextUtils.isValidValues(data.dayStart)) {
                    dayViewHolder.etStartTime.setText(data.dayStart);
                }
                if (TextUtils.isValidValues(data.dayEnd)) {
                    dayViewHolder.etEndTime.setText(data.dayEnd);
                }
                // A break can only be added once both shift times are set. The dialog receives the
                // whole day and passes no existing break.
                dayViewHolder.imgAddBreaks.setOnClickListener(view -> {
                    if (!TextUtils.isValidValues(data.dayStart, data.dayEnd)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please select shift start and end time");
                        return;
                    }


                    RosterUtil.showAddBreaksDialog(getActivity(), data, null, new RosterBreakListener() {
                        @Override
                        public void onBreakAdded(String startTime, String endTime) {
                            // breakList may be null for a day that never had breaks, so it is
                            // created on the first addition.
                            if (data.breakList == null) {
                                data.breakList = new java.util.ArrayList<>();
                            }
                            RosterBreak rosterBreak = new RosterBreak(data.day, startTime, endTime);
                            data.breakList.add(rosterBreak);
                            // The break adapter is rebuilt rather than just notified, because an
                            // empty list was bound with a null adapter and needs a real one now.
                            setBreaksRvAdapter(data, dayViewHolder);
                            dayViewHolder.breaksRv.getAdapter().notifyDataSetChanged();
                            Util.setListViewEmptyViewText(dayViewHolder.aQuery, "");
                        }
                    });
                });


                // These watchers keep dayStart and dayEnd equal to whatever the field shows,
                // including text the picker writes. That means the model stores the displayed h:mm
                // a format.
                dayViewHolder.etStartTime.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        data.dayStart = s.toString();
                    }
                });

                dayViewHolder.etEndTime.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        data.dayEnd = s.toString();
                    }
                });

                setBreaksRvAdapter(data, dayViewHolder);
            }

            // Called on every bind and after each added break. It builds a new break adapter over
            // the day's own breakList, or clears the adapter and shows "No breaks added" when the
            // list is empty.
            private void setBreaksRvAdapter(RosterDay data, DayViewHolder dayViewHolder) {
                if (ListUtil.isValidList(data.breakList)) {
                    Util.setListViewEmptyViewText(dayViewHolder.aQuery, "");
                    RecyclerViewAdapter breakAdapter = new RecyclerViewAdapter<RosterBreak>(data.breakList) {
                        @Override
                        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                            View inflatedLayout = ListItemUtil.getInflatedLayout(getActivity(), R.layout.add_roster_break_item, parent);
                            return new BreakViewHolder(inflatedLayout);
                        }

                        @Override
                        public void onBindData(RecyclerView.ViewHolder rvHolder, RosterBreak dto) {
                            BreakViewHolder breakViewHolder = (BreakViewHolder) rvHolder;
                            String breakDetails = "From: " + TextUtils.getFormatTextNA(dto.breakStart) + " - To: " + TextUtils.getFormatTextNA(dto.breakEnd);
                            breakViewHolder.tvBreaksInfo.setText(breakDetails);

                            // The existing break is passed to the dialog, and onBreakUpdated only
                            // refreshes the list, so any edit must already be applied to dto when
                            // it fires.
                            breakViewHolder.imgEdit.setOnClickListener( view -> {
                                RosterUtil.showAddBreaksDialog(getActivity(), data, dto, new RosterBreakListener() {
                                    @Override
                                    public void onBreakUpdated() {
                                        notifyDataSetChanged();
                                    }
                                });
                            });
                            // Deletes via List.remove(Object), which drops the first element equal
                            // to dto. If that leaves the list empty, the row's empty text is
                            // restored before the refresh.
                            breakViewHolder.imgCross.setOnClickListener( view -> {
                                if(data != null && data.isValidBreaksList()){
                                    data.breakList.remove(dto);
                                    if(!ListUtil.isValidList(data.breakList)){
                                        Util.setListViewEmptyViewText(dayViewHolder.aQuery, "No breaks added");
                                    }
                                    notifyDataSetChanged();
                                }
                            });


                        }
                    };
                    dayViewHolder.breaksRv.setAdapter(breakAdapter);
                } else {
                    dayViewHolder.breaksRv.setAdapter(null);
                    Util.setListViewEmptyViewText(dayViewHolder.aQuery, "No breaks added");
                }
                // List settings are applied to the breaks list after every rebuild, whether or not
                // an adapter was set.
                RecyclerViewUtil.setRecyclerSetting(getActivity(), dayViewHolder.breaksRv);
            }
        };
        mRecyclerView.setAdapter(mRosterListAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mRecyclerView);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Replaces the model's list with a new one holding the snapshot copies. This discards
            // the in-place edits made since onCreate, and the view is then closed.
            RosterSettingsDataModel.getInstance().data = new ArrayList<>();
            RosterSettingsDataModel.getInstance().data.addAll(mBackupData);
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            if (dataValid())
                onCustomBackPress();
        }
    }

    /**
     * Returns true when the list is empty or invalid, and unchecked days are skipped. It stops at
     * the first failing checked day in list order and shows a toast for that day. For example, a
     * checked "monday" with a start of "9:00 AM" and no end gives "Please enter shift time for
     * Monday" and returns false.
     */
    private boolean dataValid() {
        if (ListUtil.isValidList(RosterSettingsDataModel.getInstance().data)) {
            for (RosterDay rosterDay : RosterSettingsDataModel.getInstance().data) {
                if (rosterDay.isChecked) {
                    if (!TextUtils.isValidValues(rosterDay.dayStart, rosterDay.dayEnd)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter shift time for " + TextUtils.makeFirstLetterCapital(rosterDay.day));
                        return false;
                    } else {
                        if (RosterUtil.isStartTimeGreater(rosterDay.dayStart, rosterDay.dayEnd)) {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Start Time should be smaller to End Time for " + TextUtils.makeFirstLetterCapital(rosterDay.day));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the click handler for a time field. Once the picker reports a time, the field text is
     * read as HH:mm and rewritten as h:mm a, so "14:30" becomes "2:30 PM". If the conversion gives
     * no valid value, the text is left as it is.
     */
    private View.OnClickListener getFieldClickListenerRv(EditText editText) {
        return (view -> {
            if (!editText.isEnabled())
                return;
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), editText, false, false);
            // The time-set callback is registered on the shared picker instance after the dialog
            // is shown, and it closes over this particular field.
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String dateInFormat = DateTimeUtil.getFormattedTime("HH:mm", "h:mm a",
                        editText.getText().toString());
                if (TextUtils.isValidValues(dateInFormat)) {
                    editText.setText(dateInFormat);
                }
            });
        });
    }

    /**
     * Holds one day row. Its own AQuery is scoped to the item view, so lookups and the empty-view
     * text of the breaks list affect only this row.
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {
        CheckBox mDayCheck;
        EditText etStartTime, etEndTime;
        ImageView imgAddBreaks;
        RecyclerView breaksRv;
        AQuery aQuery;

        DayViewHolder(@NonNull View itemView) {
            super(itemView);
            aQuery = new AQuery(getActivity(), itemView);
            mDayCheck = aQuery.id(R.id.chk_day_title).getCheckBox();

            etStartTime = Util.getDisableFloatingInput(aQuery, "Start Time", R.id.et_start_time, false, null, true);
            etEndTime = Util.getDisableFloatingInput(aQuery, "End Time", R.id.et_end_time, false, null, true);

            // Each time field gets its own picker listener instance, so the callback always
            // reformats the field that was tapped.
            etStartTime.setOnClickListener(getFieldClickListenerRv(etStartTime));
            mAQuery.id(R.id.et_start_time).clicked(getFieldClickListenerRv(etStartTime));

            etEndTime.setOnClickListener(getFieldClickListenerRv(etEndTime));
            mAQuery.id(R.id.et_end_time).clicked(getFieldClickListenerRv(etEndTime));

            imgAddBreaks = aQuery.id(R.id.img_add_breaks).getImageView();

            // The breaks list is looked up with this row's AQuery, which gives each day its own
            // nested list and empty view.
            breaksRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
        }
    }

    /**
     * Holds one break row, with a summary line and the edit and delete icons that onBindData wires
     * to the owning day.
     */
    private class BreakViewHolder extends RecyclerView.ViewHolder {
        TextView tvBreaksInfo;
        ImageView imgCross, imgEdit;

        BreakViewHolder(@NonNull View itemView) {
            super(itemView);
            AQuery aQuery = new AQuery(getActivity(), itemView);
            tvBreaksInfo = aQuery.id(R.id.tv_breaks_info).getTextView();
            imgCross = aQuery.id(R.id.img_cross).getImageView();
            imgEdit = aQuery.id(R.id.img_edit).getImageView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set each time the fragment starts and is hidden only in onDestroy.
        setTitleBarBelowText("Add Schedule");
    }

    @Override
    public void onDestroy() {
        hideTitleBarBelowTv();
        super.onDestroy();
    }
}
