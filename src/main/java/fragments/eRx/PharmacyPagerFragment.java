/*
 * Hosts tabbed lists for picking a pharmacy for a medication: preferred, frequently used and
 * search pharmacies, with the first and last shown only when GlobalACLModel allows them.
 * newInstance puts the direction, medication and pharmacy id into the arguments, and onCreate
 * reads them back. onViewCreated builds the tab list, attaches an adapter to the
 * NonSwipeAbleViewPager and binds the tab strip. setPharmSelectListener must be called before the
 * view is created, because the listener is handed to each child fragment only while the tabs are
 * built.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.HnP.NonSwipeAbleViewPager;
import fragments.eRx.models.ERXMedication;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class PharmacyPagerFragment extends BaseFragment {

    private PagerSlidingTabStrip mPagerTabStrip;
    private NonSwipeAbleViewPager viewPager;

    private String mPharmacyId, mNavigationDirection;
    private ERXMedication mSelectedErxMed;
    /**
     * Final and reused whenever the view is recreated; populateFragmentsData clears it first so
     * tabs are not added twice.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();
    /**
     * Passed to every child list so that a selection in any tab reaches the same listener.
     */
    private OnPassDataListener mOnPharmSelectListener;

    /**
     * The argument names here must match the ones onCreate reads.
     */
    public static PharmacyPagerFragment newInstance(String direction, ERXMedication medicationObject, String pharmacyId) {
        PharmacyPagerFragment fragment = new PharmacyPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("medicationObjectKey", medicationObject);
        args.putString("pharmacyObjectKey", pharmacyId);
        args.putString("direction_key", direction);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments these fields stay null and are passed on as null to the preferred and
        // search tabs.
        if (getArguments() != null) {
            mSelectedErxMed = (ERXMedication) getArguments().getSerializable("medicationObjectKey");
            mPharmacyId = getArguments().getString("pharmacyObjectKey");
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_erx_pharmacy_pager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (NonSwipeAbleViewPager) view.findViewById(R.id.erxPharmacyViewPager);
        mPagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);

        // Must run before the adapter is created, because the adapter is built from
        // mPagerDataList.
        populateFragmentsData();

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(),
                mPagerDataList));

        // The strip is bound only after the adapter exists, so it has pages to build tabs from.
        mPagerTabStrip.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(mPagerTabStrip);

        // Index 0 is the preferred tab when it is allowed, and otherwise the frequently used tab.
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onDestroyView() {
        try {
            // Detaching the adapter and dropping the view references lets the pages go with the
            // view. Any exception is logged, so super.onDestroyView still runs.
            if (viewPager != null) viewPager.setAdapter(null);

            viewPager = null;
            mPagerTabStrip = null;
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        super.onDestroyView();
    }

    private void populateFragmentsData() {
        mPagerDataList.clear();

        //preferred pharmacies..
        PagerObjectModel favObject = new PagerObjectModel();
        // The position values 0, 1 and 2 are fixed per tab type, whatever tabs are present. With
        // the preferred tab hidden, the frequently used entry keeps position 1 but sits at list
        // index 0.
        if (GlobalACLModel.getInstance().isPharmacyView()) {
            favObject.name = "Preferred Pharmacies";
            favObject.position = 0;
            FavoritePharmacyListFragment favoriteFrag = FavoritePharmacyListFragment.newInstance(mNavigationDirection,
                    mSelectedErxMed,
                    mPharmacyId);
            favoriteFrag.setPharmSelectListener(mOnPharmSelectListener);
            favObject.fragment = favoriteFrag;
            mPagerDataList.add(favObject);
        }

        //frequently used pharmacies..
        PagerObjectModel freqUsedObject = new PagerObjectModel();
        freqUsedObject.name = "Frequently Used Pharmacies";
        freqUsedObject.position = 1;
        FrequentlyUsedPharmacyListFragment frequentlyFrag = FrequentlyUsedPharmacyListFragment.newInstance();
        frequentlyFrag.setPharmSelectListener(mOnPharmSelectListener);
        freqUsedObject.fragment = frequentlyFrag;
        mPagerDataList.add(freqUsedObject);

        //Search Pharm..
        if (GlobalACLModel.getInstance().isPharmacySearch()) {
            PagerObjectModel searchPharm = new PagerObjectModel();
            searchPharm.name = "Search Pharmacies";
            searchPharm.position = 2;
            SearchPharmacyFragment searchFrag = SearchPharmacyFragment.newInstance(mNavigationDirection,
                    mSelectedErxMed,
                    mPharmacyId);
            searchFrag.setPharmSelectListener(mOnPharmSelectListener);
            searchPharm.fragment = searchFrag;
            mPagerDataList.add(searchPharm);
        }
    }

    /**
     * Takes effect only for tabs built after this call.
     */
    public void setPharmSelectListener(OnPassDataListener listener) {
        mOnPharmSelectListener = listener;
    }
}
