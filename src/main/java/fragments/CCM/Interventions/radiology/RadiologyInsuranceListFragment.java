/*
 * Shows the insurance plans from the shared meta model grouped by type, with one radio group per
 * type, and records the user's choice in the radiology order model. setDeviceAdapter walks the
 * plan list and adds a header row and then a radio row for each consecutive run of plans with the
 * same type. Each plan's selected flag is first set from the order model's selected list. A radio
 * click replaces any plan of the same type in the order model and unchecks the other plans of that
 * type. Done clears billTo when the order model has no valid insurance, then returns to the
 * previous screen.
 */
package fragments.CCM.Interventions.radiology;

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
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.InsuranceMeta;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.TreeSet;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.Util;

public class RadiologyInsuranceListFragment extends BaseFragment {

    private ListView deviceListView;

    public static RadiologyInsuranceListFragment newInstance() {
        RadiologyInsuranceListFragment fragment = new RadiologyInsuranceListFragment();
        return fragment;
    }


    public RadiologyInsuranceListFragment() {
        // Required empty public constructor
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_radiology_insurance_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // The empty view text is blank, so an empty list shows nothing rather than a message.
        deviceListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The adapter is built only when the meta model reports valid insurance; otherwise the
        // list stays empty.
        if (CCMMetaModel.getInstance().isValidInsurance()) {
            setDeviceAdapter();
        }

        mAQuery.id(R.id.llBottomButtons).text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // billTo is cleared whenever the order model holds no valid insurance selection;
                // the screen is popped in either case.
                if (!AddRadiologyDataModel.getInstance().isValidInsurance()) {
                    AddRadiologyDataModel.getInstance().billTo = null;
                }
                popupBack();
            }
        });
    }

    /**
     * Groups adjacent plans by type, compared without regard to case. For [A(Primary), B(Primary),
     * C(Secondary)], A starts a group: header [A], itemlist [A]. B joins: itemlist [A, B]. C
     * flushes [A, B] as a radio row and starts header [C], itemlist [C]. The final flush adds [C].
     * The rows are header[A], radios[A,B], header[C], radios[C], with headers at positions 0 and
     * 2. Plans of one type that are not adjacent end up in separate groups.
     */
    private void setDeviceAdapter() {
        DeviceAdapter dataAdapter = new DeviceAdapter(getActivity());

        ArrayList<InsuranceMeta> itemlist = new ArrayList<>();
        String previousType = "";
        for (InsuranceMeta item : CCMMetaModel.getInstance().response.data.insuranceList) {

            // The flag is written onto the shared meta objects, which getView later reads to check
            // each radio.
            item.selected = checkInsuranceExist(item);

            if (!previousType.isEmpty() && previousType.equalsIgnoreCase(item.type)) {
                itemlist.add(item);
            } else {
                if (!itemlist.isEmpty()) {
                    dataAdapter.addItem(itemlist);
                    itemlist = new ArrayList<>();
                }
                previousType = item.type;
                ArrayList<InsuranceMeta> metaList = new ArrayList<>();
                metaList.add(item);
                itemlist.add(item);
                dataAdapter.addSectionHeaderItem(metaList);
            }

        }

        if (!itemlist.isEmpty()) {
            dataAdapter.addItem(itemlist);
        }

        deviceListView.setAdapter(dataAdapter);
    }

    /**
     * Returns true when a plan with the same id, compared without regard to case, is already in
     * the order model's selected list. Returns false when the order model has no valid insurance.
     */
    private boolean checkInsuranceExist(InsuranceMeta selMeta) {
        if (AddRadiologyDataModel.getInstance().isValidInsurance()) {
            for (InsuranceMeta item : AddRadiologyDataModel.getInstance().selectedInsuranceList) {
                if (item.id.equalsIgnoreCase(selMeta.id)) {
                    return true;
                }
            }
        }

        return false;
    }


    private OnDoneListener mDoneListener;

    public OnDoneListener getmDoneListener() {
        return mDoneListener;
    }

    public void setmDoneListener(OnDoneListener mDoneListener) {
        this.mDoneListener = mDoneListener;
    }

    /**
     * Each row is a list of plans. A header row holds a one-plan list used only for its type; an
     * item row holds every plan of a run and is drawn as a RadioGroup.
     */
    public class DeviceAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        Context mContext;
        LayoutInflater inflater;

        private ArrayList<ArrayList<InsuranceMeta>> mData = new ArrayList<>();
        /**
         * Holds the positions of header rows. The positions are taken as mData.size() - 1 when a
         * header is added, so they stay correct only because rows are appended and never removed
         * or inserted.
         */
        private TreeSet<Integer> sectionHeader = new TreeSet<>();


        public DeviceAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutUtil.getLayoutInflater(mContext);
        }

        public void addItem(final ArrayList<InsuranceMeta> item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final ArrayList<InsuranceMeta> item) {
            mData.add(item);
            sectionHeader.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must match TYPE_ITEM and TYPE_SEPARATOR, 0 and 1, because ListView expects view
            // types in the range 0 to count - 1.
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

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {


            View rowView = convertView;
            int type = getItemViewType(position);
            final ArrayList<InsuranceMeta> data = getItem(position);

            switch (type) {
                case TYPE_ITEM:

                    // convertView is ignored and a fresh layout is inflated on every call. After
                    // each notifyDataSetChanged, the radio buttons are rebuilt from the current
                    // selected flags instead of old RadioGroup state.
                    rowView = inflater.inflate(R.layout.radiology_insurance_list_item, parent, false);


                    RadioGroup insuranceItemRadioGroup = (RadioGroup) rowView.findViewById(R.id.insuranceItemRadioGroup);

                    if (!data.isEmpty()) {
                        for (InsuranceMeta item : data) {
                            RadioButton radioButton = new RadioButton(mContext);
                            radioButton.setText(item.planName);
                            radioButton.setChecked(item.selected);
                            // The tag carries the plan to mRadioClickListener.
                            radioButton.setTag(item);
                            radioButton.setOnClickListener(mRadioClickListener);

                            insuranceItemRadioGroup.addView(radioButton);
                        }
                    }

                    break;

                case TYPE_SEPARATOR:
                    rowView = inflater.inflate(R.layout.case_insurance_list_title, parent, false);
                    TextView tvGroupTitle = (TextView) rowView.findViewById(R.id.tvGroupTitle);

                    // A header row holds exactly one plan, so its type is the group title.
                    tvGroupTitle.setText(data.get(0).type);
                    break;
            }


            return rowView;

        }

        /**
         * Acts only when the button is checked after the click. Clicking a radio that is already
         * checked runs the update again for the same plan.
         */
        View.OnClickListener mRadioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RadioButton radioButton = (RadioButton) view;
                InsuranceMeta insurance = (InsuranceMeta) view.getTag();
                if (radioButton.isChecked()) {
                    updatedInsurance(insurance);
                }
            }
        };

        /**
         * Keeps at most one plan per type in the order model. With selected [X(Primary),
         * Y(Secondary)], choosing Z(Primary) removes X and appends Z, giving [Y, Z].
         */
        private void updatedInsurance(InsuranceMeta insurance) {
            if (AddRadiologyDataModel.getInstance().isValidInsurance()) {
                ArrayList<InsuranceMeta> tobeRemove = new ArrayList<>();
                for (InsuranceMeta item : AddRadiologyDataModel.getInstance().selectedInsuranceList) {
                    if (item.type.equalsIgnoreCase(insurance.type)) {
                        tobeRemove.add(item);
                    }
                }

                if (!tobeRemove.isEmpty()) {
                    AddRadiologyDataModel.getInstance().selectedInsuranceList.removeAll(tobeRemove);
                }
            }
            // The list may still be null when the order model reported no valid insurance, so it
            // is created before adding.
            if (AddRadiologyDataModel.getInstance().selectedInsuranceList == null) {
                AddRadiologyDataModel.getInstance().selectedInsuranceList = new ArrayList<InsuranceMeta>();
            }
            AddRadiologyDataModel.getInstance().selectedInsuranceList.add(insurance);

            // Unchecks the other plans of the same type in the meta list, so the rebuilt rows show
            // one checked radio per type.
            for (InsuranceMeta item : CCMMetaModel.getInstance().response.data.insuranceList) {
                if (item.type.equalsIgnoreCase(insurance.type) && (!item.id.equalsIgnoreCase(insurance.id))) {
                    item.selected = false;
                }
            }

            insurance.selected = true;
            notifyDataSetChanged();
        }


    }

}
