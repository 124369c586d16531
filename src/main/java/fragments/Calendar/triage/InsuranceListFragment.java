/*
 * Lets the user pick insurance plans grouped by type, keeping at most one selected plan per type
 * through radio buttons. The full list and the earlier selection arrive through arguments.
 * setDeviceAdapter marks items found in the earlier selection and builds a header row plus a row
 * of radio buttons for each run of same-type items. A radio tap toggles the item's selected flag,
 * and updatedInsurance clears the other items of that type. Done gathers every selected item and
 * hands the list to the registered DoneBtnListener before leaving, but only when at least one
 * selected item counts as primary; otherwise it shows a toast and stays.
 */
package fragments.Calendar.triage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;

import java.util.ArrayList;
import java.util.TreeSet;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class InsuranceListFragment extends BaseFragment {
    /**
     * Argument keys for the full insurance list and the earlier selection; newInstance and
     * onCreate must use the same keys.
     */
    private static final String DATA_KEY = "dataPassKey";
    private static final String PRE_DATA_KEY = "preDataPassKey";
    private static final String NO_INSURANC = "No Insurance found";

    /**
     * The selected flag on each entry of this list is the selection state that Done reads.
     */
    private ArrayList<InsuranceMeta> mDataList;
    private ListView deviceListView;

    /**
     * Starts as the passed-in selection and is rewritten by updatedInsurance on every radio tap.
     */
    private ArrayList<InsuranceMeta> mPreSelected;
    /**
     * Set through setDiagnosisDoneListener; while it is null, Done cannot succeed.
     */
    private DoneBtnListener mDoneBtnListener;

    public InsuranceListFragment() {
    }

    public static InsuranceListFragment newInstance(ArrayList<InsuranceMeta> list, ArrayList<InsuranceMeta> preSelectedList) {
        InsuranceListFragment fragment = new InsuranceListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_KEY, list);
        bundle.putSerializable(PRE_DATA_KEY, preSelectedList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidArgs()) {
            // Both lists come back from the argument bundle as serialized copies, so changes to
            // them are not seen by the lists the caller passed in.
            mDataList = (ArrayList<InsuranceMeta>) getSerialize(DATA_KEY);
            mPreSelected = (ArrayList<InsuranceMeta>) getSerialize(PRE_DATA_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radiology_insurance_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        deviceListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty-view text is blanked first and set to the "No Insurance found" message only
        // when there is no data.
        Util.setListViewEmptyViewText(mAQuery, "");
        if (ListUtil.isValidList(mDataList))
            setDeviceAdapter();
        else
            Util.setListViewEmptyViewText(mAQuery, NO_INSURANC);


        mAQuery.id(R.id.llBottomButtons).text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPrimaryExist = false;
                // When there is no listener or the list is empty, the loop is skipped,
                // isPrimaryExist stays false, and the toast is shown.
                if (mDoneBtnListener != null && ListUtil.isValidList(mDataList)) {
                    ArrayList<InsuranceMeta> selectedInsuranceArrayList = new ArrayList<>();
                    for (InsuranceMeta meta : mDataList) {
                        if (meta.selected) {
                            selectedInsuranceArrayList.add(meta);
                            // Since && binds tighter than ||, an item counts as primary if its
                            // type is "PA", or its insuranceType is "Primary", or its type is "P".
                            // type must be non-null because the first test calls it without a
                            // check.
                            if (meta.type.equalsIgnoreCase("PA") ||
                                    TextUtils.isTextValid(meta.insuranceType) && meta.insuranceType.equalsIgnoreCase("Primary") ||
                                    TextUtils.isTextValid(meta.type) && meta.type.equalsIgnoreCase("P")) {
                                isPrimaryExist = true;
                            }
                        }
                    }
                    // The listener receives only the selected items, and only when a primary one
                    // is among them.
                    if (isPrimaryExist) {
                        mDoneBtnListener.onDoneClick(selectedInsuranceArrayList);
                    }
                }
                // The fragment leaves only after a primary selection was found and passed on.
                if (isPrimaryExist) {
                    popupBack();
                } else showLongToast("Primary Insurance must exist");
            }
        });
    }

    // section header insurance list
    private void setDeviceAdapter() {
        // Consecutive items with the same type share one section. For types [P, P, S] the rows
        // become: header [m0], items [m0, m1], header [m2], items [m2]. Items of a type that are
        // not adjacent start a new section, and each item with an empty type gets its own section
        // because mHeader is then empty.
        DeviceAdapter deviceAdapter = new DeviceAdapter(getActivity());
        ArrayList<InsuranceMeta> item = new ArrayList<InsuranceMeta>();
        ArrayList<InsuranceMeta> headingItem = new ArrayList<InsuranceMeta>();
        String mHeader = "";
        for (int i = 0; i < mDataList.size(); i++) {
            InsuranceMeta meta = mDataList.get(i);
            // Each time the adapter is built, every item's selected flag is reset from
            // mPreSelected, overwriting earlier flags.
            meta.selected = checkInsuranceExist(meta);
            if (!mHeader.isEmpty() && mHeader.equalsIgnoreCase(meta.type)) {
                item.add(meta);
                continue;
            } else {
                if (!item.isEmpty()) {
                    deviceAdapter.addItem(item);
                    item = new ArrayList<InsuranceMeta>();
                }
                mHeader = meta.type;
                headingItem = new ArrayList<InsuranceMeta>();

            }

            headingItem.add(meta);
            item.add(meta);
            // Every new section adds its header row here, before the items of that section are
            // added.
            deviceAdapter.addSectionHeaderItem(headingItem);

        }
        if (!item.isEmpty()) {
            deviceAdapter.addItem(item);
        }


        deviceListView.setAdapter(deviceAdapter);
    }


    /**
     * An earlier entry matches when either its id or its insuranceId equals this item's id.
     */
    private boolean checkInsuranceExist(InsuranceMeta insuranceMeta) {
        if (ListUtil.isValidList(mPreSelected)) {
            for (InsuranceMeta insuranceMetazx : mPreSelected) {
                if (isEqualStr(insuranceMetazx.id, insuranceMeta.id) || isEqualStr(insuranceMetazx.insuranceId, insuranceMeta.id)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Each row holds a list of items. Row indexes stored in sectionHeader are drawn as headers,
     * and all other rows are drawn as a radio group for one section.
     */
    public class DeviceAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;

        private final ArrayList<ArrayList<InsuranceMeta>> mData = new ArrayList<ArrayList<InsuranceMeta>>();
        /**
         * The row indexes of header rows; getItemViewType checks this set.
         */
        private final TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
        Context mContext;
        LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            mContext = context;
            inflater = LayoutUtil.getLayoutInflater(context);

        }

        public void addItem(final ArrayList<InsuranceMeta> item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final ArrayList<InsuranceMeta> item) {
            mData.add(item);
            // The new row's index is recorded as a header, so header rows must be added through
            // this method and not through addItem.
            sectionHeader.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, headers and radio groups, matching TYPE_ITEM and TYPE_SEPARATOR.
            return 2;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ArrayList<InsuranceMeta> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        View.OnClickListener mRadioClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each radio button's tag holds its InsuranceMeta. The tap toggles that item's
                // flag, and the rebuilt rows then show the flags.
                RadioButton mRadio = (RadioButton) view;
                InsuranceMeta meta = (InsuranceMeta) view.getTag();
                if (meta.selected) {
                    meta.selected = false;
                    updatedInsurance(meta);


                } else {
                    meta.selected = true;
                    updatedInsurance(meta);

                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so every row is inflated again and rebuilt from the current
            // selected flags.
            View view = null;
            RadioGroup mRadioGroup;
            int rowType = getItemViewType(position);
            final ArrayList<InsuranceMeta> mItem;
            mItem = getItem(position);

            switch (rowType) {
                case TYPE_ITEM:

                    view = inflater.inflate(R.layout.radiology_insurance_list_item, parent, false);
                    mRadioGroup = (RadioGroup) view.findViewById(R.id.insuranceItemRadioGroup);

                    if (ListUtil.isValidArrayList(mItem)) {
                        RadioButton mRadio;
                        for (InsuranceMeta meta : mItem) {
                            mRadio = new RadioButton(mContext);
                            // One RadioButton per plan, labelled with the plan name and checked
                            // from the item's selected flag.
                            mRadio.setText(meta.planName);
                            mRadio.setChecked(meta.selected);
                            mRadio.setTag(meta);
                            mRadio.setOnClickListener(mRadioClickListener);
                            mRadioGroup.addView(mRadio);

                        }

                    }

                    break;
                case TYPE_SEPARATOR:

                    view = inflater.inflate(R.layout.case_insurance_list_title, parent, false);

                    TextView mTextView = (TextView) view.findViewById(R.id.tvGroupTitle);

                    if (ListUtil.isValidArrayList(mItem)) {
                        // The header title is the typeOrdinal of the section's first item.
                        mTextView.setText(mItem.get(0).typeOrdinal);
                    }
                    break;
            }
            return view;
        }

        /**
         * Removes every earlier entry of the tapped item's type and adds the item, even when it
         * was just deselected. It then clears the flag on the other items of that type. For
         * example, if A is selected and B of the same type is tapped, mPreSelected ends with B,
         * and A.selected becomes false.
         */
        private void updatedInsurance(InsuranceMeta meta) {
            if (ListUtil.isValidList(mPreSelected)) {
                ArrayList<InsuranceMeta> listTMp = new ArrayList<>();
                for (InsuranceMeta mZ : mPreSelected) {
                    if (mZ.type.equalsIgnoreCase(meta.type)) {
                        listTMp.add(mZ);
                    }
                }
                if (!listTMp.isEmpty())
                    mPreSelected.removeAll(listTMp);
            }
            if (mPreSelected == null)
                mPreSelected = new ArrayList<>();
            mPreSelected.add(meta);

            for (InsuranceMeta meta1 : mDataList) {
                // Items are matched by type and told apart by id, so two items sharing type and id
                // would both keep their flags.
                if (meta1.type.equalsIgnoreCase(meta.type) && !meta1.id.equalsIgnoreCase(meta.id)) {
                    meta1.selected = false;
                }
            }
            // Triggers a redraw so the radio buttons show the updated flags.
            notifyDataSetChanged();
        }
    }


    /**
     * Receives the selected items when Done passes the primary check.
     */
    public interface DoneBtnListener {
        void onDoneClick(ArrayList<InsuranceMeta> list);
    }

    /**
     * Despite its name, this sets the Done listener; it must be called before Done is pressed for
     * the selection to be passed on.
     */
    public void setDiagnosisDoneListener(DoneBtnListener listener) {
        mDoneBtnListener = listener;
    }
}
