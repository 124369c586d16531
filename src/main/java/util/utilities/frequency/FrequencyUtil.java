/*
 * Drives a medication-frequency form built from three metadata-backed spinners, interval and
 * cut-off inputs, and a list of doses. `initFrequencyLayout` binds every view into the shared
 * singleton's fields, and the spinner listeners then show or hide sections through
 * `setupUiForFrequencyType` and `setupUiForCutoffSpinnerOptions`. `populateValues` fills the form
 * from a saved `FrequencyDataModel`, turning stored keys into spinner titles and reformatting
 * dates. `getFrequencyDataObject` reverses this, reading titles back into keys. Both of these read
 * the view fields, so `initFrequencyLayout` must run first on the current screen.
 */
package util.utilities.frequency;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.frequency.models.DoseItemModel;
import util.utilities.frequency.models.FrequencyDataModel;
import util.utilities.frequency.models.FrequencyMetaListModel;
import util.utilities.frequency.models.SpinnerItemModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class FrequencyUtil
{

    /**
     * Each spinner is built by `getSpinners` with a `FrequencyOptions` tag, which decides how its
     * item-click and clear (cross) callbacks change the layout.
     */
    private MaterialSpinner      mSpinnerFrequencyType, mSpinnerCutoff;
    private TextView             mTvDosesNumber;
    private RecyclerView         mDosesRecyclerView;
    private MaterialSpinner      mSpinnerInterval;
    private EditText             mEtIntervalValue;
    private EditText             mEtCutoffValue;
    private EditText             mEtCutoffDate;
    /**
     * Dose rows for the "other" frequency type. This is replaced by the dialog's save callback or
     * by `populateValues`, and cleared in place when the frequency spinner is cleared.
     */
    private ArrayList<DoseItemModel> mDosesDataList;
    private DoseRecyclerAdapter  mDosesRecyclerAdapter;
    /**
     * Label prefix for the dose counter; each update passes the current count, such as "0" or the
     * list size, as the second text part.
     */
    public static final    String DOSES_NUMBER_TITLE     = "Number of Doses: ";
    /**
     * Dose-criteria key for which `getDoseString` adds an end date after the start date.
     */
    public static           String SPINNER_BETWEEN_OPTION_ID = "between";
    public static final String DEFUALT_DOSE_OPTION_KEY = "on_or_after";
    /**
     * Single shared instance, so every screen that calls `initFrequencyLayout` overwrites the view
     * fields of the one before.
     */
    private static FrequencyUtil _obj;

    /**
     * Creates the instance lazily on first call without synchronization, so it is meant to be
     * reached from the UI thread.
     */
    public static FrequencyUtil getInstance()
    {
        if (_obj == null)
            _obj = new FrequencyUtil();

        return _obj;
    }

    /**
     * Builds the form and wires its listeners. `isRequiredFrequency` is passed to the frequency
     * spinner and the cut-off inputs, while the interval spinner and value are always built as
     * required.
     */
    public void initFrequencyLayout(final FragmentActivity context, AQuery aQuery,
                                    boolean isRequiredFrequency)
    {
        // A fresh list for each layout, so the adapter built at the end of this method starts
        // empty.
        mDosesDataList = new ArrayList<>();
        mSpinnerFrequencyType = getSpinners(context, aQuery, "Frequency",
                R.id.spinner_frequency, isRequiredFrequency, FrequencyOptions.FREQUENCY_OPTIONS);
        mSpinnerInterval = getSpinners(context, aQuery, "Interval", R.id.spinner_frequency_interval, true, FrequencyOptions.FREQUENCY_INTERVAL);

        mSpinnerCutoff = getSpinners(context, aQuery, "Cut off Value",
                R.id.spinner_cutoff, false, FrequencyOptions.CUTOFF_OPTIONS);

        mEtIntervalValue = Util
                .getNumberFloatingInput(aQuery, "Value", R.id.et_frequency_value, 3, true);

        mEtCutoffDate = Util.getDisableFloatingInput(aQuery, "Date", R.id.et_cutoff_date,
                isRequiredFrequency, null, true);

        // The same date-picker listener is attached to both cut-off inputs, and the picker gets
        // the clicked view.
        aQuery.id(R.id.et_cutoff_value).clicked(getDateClickListener(context));
        aQuery.id(mEtCutoffDate).clicked(getDateClickListener(context));

        mEtCutoffValue = Util.getNumberFloatingInput(aQuery, "", R.id.et_cutoff_value, 3, isRequiredFrequency);
        Util.setGravityCenter(mEtCutoffValue);

        mTvDosesNumber = aQuery.id(R.id.tv_dose_number).getTextView();
        // The counter starts at zero until a saved model or the dose dialog supplies rows.
        mTvDosesNumber.setText(TextUtils.getDifferentFontText(DOSES_NUMBER_TITLE,"0"));
        mTvDosesNumber.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is opened with the current list, and on save its returned list
                // replaces the field, the adapter data and the counter text.
                AddFrequencyDosesDialogFragment instance = AddFrequencyDosesDialogFragment.getInstance(mDosesDataList);
                instance.setSaveDoseListListener(new AddFrequencyDosesDialogFragment.SaveDoseListListener()
                {
                    @Override
                    public void onSavePressed(ArrayList<DoseItemModel> doseList)
                    {
                        mDosesDataList = doseList;
                        mDosesRecyclerAdapter.updateDataList(mDosesDataList);
                        mDosesRecyclerAdapter.notifyDataSetChanged();
                        mTvDosesNumber.setText(TextUtils.getDifferentFontText(DOSES_NUMBER_TITLE,"" + mDosesDataList.size()));
                    }
                });
                instance.show(context.getSupportFragmentManager(),AddFrequencyDosesDialogFragment.class.getName());
            }
        });

        // The adapter is created last, after `mDosesDataList` exists, because it keeps that list
        // reference.
        setDoseRecyclerAdapter(context, aQuery);
    }

    /**
     * Applies a saved model 200 ms later on the looper of the calling thread. Code that reads the
     * form right after this call still sees the old values. A null model or an invalid type leaves
     * the form unchanged.
     */
    public void populateValues(final AQuery aQuery, final FrequencyDataModel freq)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                if (freq != null && TextUtils.isValidValues(freq.type))
                {
                    // The UI is set up before the spinner text, because `setupUiForFrequencyType`
                    // clears the interval and cut-off inputs. Setting the values first would erase
                    // them.
                    setupUiForFrequencyType(aQuery, freq.type);
                    SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpinnerFrequencyType,
                            FrequencyMetaListModel.getInstance()
                                                  .getFrequencyTypeTitleFromKey(freq.type));

                    // The type is compared here as its stored key. Every type except "other" uses
                    // the interval and cut-off fields, and "other" uses the dose list instead.
                    if (!freq.type.equalsIgnoreCase("other"))
                    {
                        if (TextUtils.isValidValues(freq.interval))
                            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpinnerInterval,
                                    FrequencyMetaListModel.getInstance()
                                                          .getFrequencyIntervalTitleFromKey(freq.interval));

                        if (TextUtils.isValidValues(freq.intervalValue))
                            mEtIntervalValue.setText(freq.intervalValue);

                        if (TextUtils.isValidValues(freq.cutoff))
                        {
                            // As with the type, this resets the cut-off inputs and shows the right
                            // one before the saved value is written into it.
                            setupUiForCutoffSpinnerOptions(aQuery, freq.cutoff);

                            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpinnerCutoff,
                                    FrequencyMetaListModel.getInstance()
                                                          .getCutoffTitleFromKey(freq.cutoff));

                            if (TextUtils.isValidValues(freq.cutoffValue))
                                if(freq.cutoff.equalsIgnoreCase("end_by"))
                                {
                                    mEtCutoffDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", freq.cutoffValue));
                                }else {
                                    mEtCutoffValue.setText(freq.cutoffValue);
                                }

                        }
                    } else
                    {
                        // The counter is reset first, so it reads zero when the saved model has no
                        // usable dose list.
                        mTvDosesNumber.setText(TextUtils.getDifferentFontText(DOSES_NUMBER_TITLE,"0"));
                        if (Util.isValidList(freq.doseList))
                        {
                            // Dates are reformatted in place on the model's own dose objects. A
                            // date that `DateTimeUtil.isValidDate` rejects becomes an empty
                            // string.
                            for (DoseItemModel dose : freq.doseList)
                            {
                                dose.doseStartDate = DateTimeUtil.isValidDate(dose.doseStartDate
                                ) ? DateTimeUtil.getFormattedDate(
                                        "yyyy-MM-dd",
                                        "MM/dd/yyyy", dose.doseStartDate) : "";
                                dose.doseEndDate = DateTimeUtil.isValidDate(dose.doseEndDate) ? DateTimeUtil.getFormattedDate(
                                        "yyyy-MM-dd",
                                        "MM/dd/yyyy", dose.doseEndDate) : "";
                            }
                            mTvDosesNumber.setText(TextUtils.getDifferentFontText(DOSES_NUMBER_TITLE,"" + freq.doseList.size()));
                            mDosesDataList = freq.doseList;
                            // The adapter is replaced only when it exists, and `updateDataList`
                            // itself ignores a list that `Util.isValidList` rejects.
                            if(mDosesRecyclerAdapter != null)
                                mDosesRecyclerAdapter.updateDataList(mDosesDataList);
                        }
                    }
                }

            }
        }, 200);
    }

    /**
     * Builds a new model from the form. Every field stays unset unless its input passes the
     * validity check, and nothing is read when no frequency type is selected.
     */
    public FrequencyDataModel getFrequencyDataObject()
    {
        FrequencyDataModel freqData = new FrequencyDataModel();

        if (SpinnerUtil.isValidSpinnerSelection(mSpinnerFrequencyType))
        {
            // The selected title is mapped back to its key through the metadata. The "other" and
            // "every" checks below compare this title, not the key.
            String frequencyTypeTitle = mSpinnerFrequencyType.getSelectedText();
            freqData.type = FrequencyMetaListModel.getInstance()
                                                  .getFrequencyTypeKeyFromTitle(frequencyTypeTitle);

            if (frequencyTypeTitle.equalsIgnoreCase("other"))
            {
                if (Util.isValidList(mDosesDataList))
                {
                    freqData.doseList = new ArrayList<>();
                    // The dose items are changed in place, reformatting MM/dd/yyyy to yyyy-MM-dd.
                    // The returned list holds the same objects as `mDosesDataList`, so those rows
                    // now hold the new format.
                    for (DoseItemModel doseData : mDosesDataList)
                    {
                        doseData.doseStartDate = DateTimeUtil.isValidDate(doseData.doseStartDate) ? DateTimeUtil
                                .getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", doseData.doseStartDate) : "";
                        doseData.doseEndDate = DateTimeUtil.isValidDate(doseData.doseEndDate) ? DateTimeUtil
                                .getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", doseData.doseEndDate) : "";

                        freqData.doseList.add(doseData);
                    }
                }
            } else
            {
                if (SpinnerUtil.isValidSpinnerSelection(mSpinnerCutoff))
                {
                    freqData.cutoff = FrequencyMetaListModel.getInstance()
                                                            .getCutoffKeyFromTitle(mSpinnerCutoff.getSelectedText());

                    // The cut-off key decides the source: "end_by" reads the date field and
                    // reformats it for storage, and the other cut-offs copy the number text as
                    // typed.
                    if(freqData.cutoff.equalsIgnoreCase("end_by")){
                        if(TextUtils.isValidEditTextString(mEtCutoffDate)){
                            freqData.cutoffValue = DateTimeUtil
                                    .getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mEtCutoffDate.getText().toString());
                        }
                    }else {
                        if (TextUtils.isValidEditTextString(mEtCutoffValue))
                        {
                            freqData.cutoffValue = mEtCutoffValue.getText().toString();
                        }
                    }
                }

                // The interval value is read for any type other than "other", including "daily",
                // where the interval spinner is hidden.
                if (TextUtils.isValidEditTextString(mEtIntervalValue))
                    freqData.intervalValue = mEtIntervalValue.getText().toString();

                // The interval key is stored only for "every", the one type whose layout shows the
                // interval spinner.
                if (frequencyTypeTitle.equalsIgnoreCase("every") && SpinnerUtil.isValidSpinnerSelection(
                        mSpinnerInterval))
                {
                    freqData.interval = FrequencyMetaListModel.getInstance()
                                                              .getFrequencyIntervalKeyFromTitle(mSpinnerInterval.getSelectedText());
                }

            }
        }
        return freqData;
    }

    // region private

    private void setDoseRecyclerAdapter(FragmentActivity context, AQuery aQuery)
    {
        // The recycler view and its empty view come from the same `AQuery` root. The empty text is
        // blank, so an empty dose list shows nothing.
        mDosesRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
        Util.setListViewEmptyViewText(aQuery, "");

        mDosesRecyclerAdapter = new DoseRecyclerAdapter(context, mDosesDataList);
        mDosesRecyclerView.setAdapter(mDosesRecyclerAdapter);

        RecyclerViewUtil.setRecyclerSettingNoDivider(context, mDosesRecyclerView);
    }

    /**
     * Creates one spinner and gives it two callbacks keyed by `key`. The cross callback runs when
     * the selection is cleared, and the item callback runs when an option is picked. Both capture
     * `aQuery` and `context` from the first layout call.
     */
    private MaterialSpinner getSpinners(final FragmentActivity context, final AQuery aQuery,
                                        String hint, int resId, boolean isRequired,
                                        final FrequencyOptions key)
    {
        MaterialSpinner spinner;

        spinner = SpinnerUtil.getCustomSpinner(context, hint, resId, isRequired,
                new SpinnerCrossClickListener()
                {
                    @Override
                    public void onCrossClicked()
                    {
                        switch (key)
                        {
                            case FREQUENCY_OPTIONS:

                                // Clearing the frequency type hides every dependent section and
                                // empties every dependent input and the dose list. This returns
                                // the form to its state before a type was picked.
                                aQuery.id(R.id.layout_interval_cutoff).gone();
                                aQuery.id(R.id.linear_other_freq).gone();
                                aQuery.id(R.id.layout_cutoff_value).gone();

                                mSpinnerCutoff.setText("");
                                mSpinnerInterval.setText("");
                                mEtIntervalValue.setText("");
                                mEtCutoffValue.setText("");
                                mEtCutoffDate.setText("");
                                mTvDosesNumber.setText(TextUtils.getDifferentFontText(DOSES_NUMBER_TITLE,"0"));
                                // The list is cleared in place instead of replaced, and the
                                // adapter is then told its data changed.
                                mDosesDataList.clear();
                                if (mDosesRecyclerAdapter != null)
                                    mDosesRecyclerAdapter.notifyDataSetChanged();

                                break;

                            case FREQUENCY_INTERVAL:

                                  ToastUtil.getInstance().showToastMsg(context,FrequencyOptions.FREQUENCY_INTERVAL.toString());
                                break;

                            case CUTOFF_OPTIONS:

                                  // Clearing the cut-off only hides its value row. The entered
                                  // value stays in the input until another cut-off is chosen or
                                  // the type changes.
                                  aQuery.id(R.id.layout_cutoff_value).gone();
                                break;

                            default:
                                break;
                        }
                    }
                }
        );

        SpinnerUtil.setSpinnerAdapter(context, spinner, getSpinnerData(key),
                new SpinnerItemClickListener()
                {
                    @Override
                    public void onItemClicked(SpinnerItem clickedItem)
                    {
                        // Every item built by `getSpinnerData` carries its `SpinnerItemModel` as
                        // `dataItem`, which makes this cast hold for these spinners. Its
                        // `optionId` is the metadata key used by the layout switches.
                        SpinnerItemModel dataItem = (SpinnerItemModel) clickedItem.dataItem;
                        switch (key)
                        {
                            case FREQUENCY_OPTIONS:

                                setupUiForFrequencyType(aQuery, dataItem.optionId);
                                break;

                            case CUTOFF_OPTIONS:

                                setupUiForCutoffSpinnerOptions(aQuery, dataItem.optionId);
                                break;

                            default:
                                break;
                        }
                    }
                });

        return spinner;
    }

    /**
     * Shows the cut-off row and empties both of its inputs, then picks which one is visible. For
     * example, "end_when_doses" hides the date, shows the number row and sets the unit label to
     * "doses". Any other key leaves the row visible with both inputs empty.
     */
    private void setupUiForCutoffSpinnerOptions(AQuery aQuery, String options)
    {
        aQuery.id(R.id.layout_cutoff_value).visible();
        aQuery.id(R.id.et_cutoff_value).text("");
        aQuery.id(R.id.et_cutoff_date).text("");
        // A switch on a null String throws NullPointerException, so `options` must be non-null.
        switch (options)
        {
            case "end_by":

                aQuery.id(R.id.et_cutoff_date).visible();
                aQuery.id(R.id.linear_cutoff_value).gone();

                break;

            case "end_when_patient_age":

                aQuery.id(R.id.et_cutoff_date).gone();
                aQuery.id(R.id.linear_cutoff_value).visible();
                aQuery.id(R.id.tv_years_doses).text("years");

                break;

            case "end_when_doses":

                aQuery.id(R.id.et_cutoff_date).gone();
                aQuery.id(R.id.linear_cutoff_value).visible();
                aQuery.id(R.id.tv_years_doses).text("doses");

                break;

            default:

                break;
        }
    }

    private View.OnClickListener getDateClickListener(final FragmentActivity context)
    {
        // The anonymous subclass receives the activity through the base class, so the picker opens
        // on the context given at layout time.
        return new MyCustomDateClickListener(context)
        {
            @Override
            protected void onClick(View v, FragmentActivity context)
            {
                DateTimePickerUtil.getInstance()
                                  .showDatePickerDialog(context, v
                                          , true, false);
            }
        };
    }

    /**
     * Stores the activity and forwards the standard click to a two-argument `onClick`, which
     * subclasses implement to use that activity.
     */
    private abstract class MyCustomDateClickListener implements View.OnClickListener
    {
        FragmentActivity mContext;

        public MyCustomDateClickListener(FragmentActivity context)
        {
            mContext = context;
        }

        @Override
        public void onClick(View v)
        {
            onClick(v, mContext);
        }

        protected abstract void onClick(View v, FragmentActivity context);
    }

    /**
     * Called when a frequency type is picked or restored. It first empties the interval and
     * cut-off inputs and hides the cut-off row, so no value from an earlier type remains. For
     * example, "every" shows the interval spinner and hides `tv_times`, and "daily" does the
     * opposite. An unknown key stops after this reset.
     */
    private void setupUiForFrequencyType(AQuery aQuery, String options)
    {
        mSpinnerCutoff.setText("");
        mSpinnerInterval.setText("");
        mEtIntervalValue.setText("");
        mEtCutoffValue.setText("");
        mEtCutoffDate.setText("");

        aQuery.id(R.id.layout_cutoff_value).gone();

        switch (options)
        {
            case "daily":

                aQuery.id(R.id.layout_interval_cutoff).visible();
                aQuery.id(R.id.tv_times).visible();
                aQuery.id(R.id.linear_other_freq).gone();
                aQuery.id(R.id.spinner_frequency_interval).gone();

                break;

            case "every":

                aQuery.id(R.id.layout_interval_cutoff).visible();
                aQuery.id(R.id.tv_times).gone();
                aQuery.id(R.id.linear_other_freq).gone();
                aQuery.id(R.id.spinner_frequency_interval).visible();

                break;

            case "other":

                aQuery.id(R.id.layout_interval_cutoff).gone();
                aQuery.id(R.id.linear_other_freq).visible();

                break;

            default:

                break;
        }
    }

    /**
     * Builds spinner entries from the shared metadata list that matches `key`. When that list
     * fails its validity check, the result is an empty list and the spinner has no options.
     */
    private ArrayList<SpinnerItem> getSpinnerData(FrequencyOptions key)
    {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        switch (key)
        {
            case FREQUENCY_OPTIONS:
                if (FrequencyMetaListModel.getInstance().isTypesDataValid())
                {
                    for (SpinnerItemModel spinnerData : FrequencyMetaListModel.getInstance().response.data.typesList)
                    {
                        // `TextUtils.getValidText` supplies the shown text, while the whole model
                        // is kept so click handlers can read its `optionId`.
                        spinnerItems.add(new SpinnerItem(TextUtils.getValidText(spinnerData.title),
                                spinnerData));
                    }
                }
                break;

            case FREQUENCY_INTERVAL:
                if (FrequencyMetaListModel.getInstance().isIntervalsDataValid())
                {
                    for (SpinnerItemModel spinnerData : FrequencyMetaListModel.getInstance().response.data.intervalsList)
                    {
                        spinnerItems.add(new SpinnerItem(TextUtils.getValidText(spinnerData.title),
                                spinnerData));
                    }
                }
                break;

            case CUTOFF_OPTIONS:
                if (FrequencyMetaListModel.getInstance().isCutoffDataValid())
                {
                    for (SpinnerItemModel spinnerData : FrequencyMetaListModel.getInstance().response.data.cutoffList)
                    {
                        spinnerItems.add(new SpinnerItem(TextUtils.getValidText(spinnerData.title),
                                spinnerData));
                    }
                }
                break;

            default:
                break;
        }
        return spinnerItems;
    }

    // endregion


    private class DoseRecyclerAdapter extends RecyclerView.Adapter<DoseRecyclerAdapter.ListViewHolder>
    {
        private ArrayList<DoseItemModel> dataList;
        private FragmentActivity         mContext;

        public DoseRecyclerAdapter(FragmentActivity context, ArrayList<DoseItemModel> doseData)
        {
            this.dataList = doseData;
            this.mContext = context;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rowView = LayoutUtil.getLayoutInflater(mContext)
                                     .inflate(R.layout.dose_string_list_item, parent, false);

            return new ListViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int pos)
        {
            DoseItemModel doseData = dataList.get(pos);
            // The position is passed so each row is numbered from 1 in list order.
            holder.tvName.setText(getDoseString(doseData, pos));
        }

        @Override
        public int getItemCount()
        {
            return AdapterUtil.getItemCount(dataList);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvName;

            public ListViewHolder(View rowView)
            {
                super(rowView);
                tvName = (TextView) rowView.findViewById(R.id.tvName);
            }
        }

        /**
         * Ignores lists that `Util.isValidList` rejects, keeping the current data in that case. It
         * notifies the view itself, so callers do not need to.
         */
        public void updateDataList(ArrayList<DoseItemModel> doseList)
        {
            if (Util.isValidList(doseList))
            {
                dataList = doseList;
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Builds the row text from the dose number, the criteria title found for the stored key, and
     * the dates. For example, at position 0 with key "between" whose title is T, it gives "Dose 1
     * T <start> and <end>". If no valid title is found, it gives just "Dose 1", and a null dose
     * gives "".
     */
    public String getDoseString(DoseItemModel doseData, int pos)
    {
        String dose = "";
        if (doseData != null)
        {
            dose = "Dose " + (pos + 1);
            String doseCriteria = FrequencyMetaListModel.getInstance()
                                                        .getDoseOptionTitleFromKey(doseData.doseCriteria);
            if (TextUtils.isValidValues(doseCriteria))
            {
                dose += " " + doseCriteria + " " + TextUtils.getFormatTextNA(
                        doseData.doseStartDate);
                // `doseCriteria` is non-null here, since a title was found for it. Only the
                // "between" key adds the end date.
                if (doseData.doseCriteria.equalsIgnoreCase(SPINNER_BETWEEN_OPTION_ID))
                {
                    dose += " and " + TextUtils.getFormatTextNA(doseData.doseEndDate);
                }
            }
        }
        return dose;
    }

    /**
     * Tags each spinner built by `getSpinners`, so its callbacks and `getSpinnerData` know which
     * metadata list and layout rules apply.
     */
    private enum FrequencyOptions
    {
        FREQUENCY_OPTIONS, FREQUENCY_INTERVAL, CUTOFF_OPTIONS,
    }

    /**
     * Checks only that a frequency type is selected. Interval, cut-off and dose inputs are not
     * checked.
     */
    public boolean isFrequencyValuesValid()
    {
        return SpinnerUtil.isValidSpinnerSelection(mSpinnerFrequencyType);
    }

    /**
     * Returns the key used as the default dose criteria, "on_or_after".
     */
    public static String getDoseDefaultOption()
    {
        return DEFUALT_DOSE_OPTION_KEY;
    }
}
