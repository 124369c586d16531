package fragments.Labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncListLocationData;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.fragments.RefusalListFragment;
import util.utilities.Util;

/**
 * Lab orders, results and, where the ACL allows, refusals as tabs. From the provider note, Accept
 * hands the checked ids back through the data pass listeners.
 */
public class LabsPagerFragment extends BaseFragment {

    private LabsListNewFragment mOrders, mResults;
    private RefusalListFragment mRefusals;
    private Button mAcceptButton;
    private OnPassDataListener mRefusalDataPassListener;
    private String mNavigationDirection = "";

    /**
     * The encounter location comes with the provider note; other callers pass null.
     */
    public static LabsPagerFragment newInstance(String direction, EncListLocationData location) {
        LabsPagerFragment f = new LabsPagerFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        args.putSerializable(LabsUtil.ENC_LOCATION, location);
        f.setArguments(args);
        return f;
    }

    public void setRefusalDataPassListener(OnPassDataListener listener) {
        mRefusalDataPassListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs())
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
        mOrders = LabsListNewFragment.newInstance(false, false, null, null, mNavigationDirection);
        mResults = LabsListNewFragment.newInstance(false, true, null, null, mNavigationDirection);
        mRefusals = RefusalListFragment.newInstance(mNavigationDirection, RefusalsUtilClinical.KEY_LABS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labs_list_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getAct(), view);
        ViewPager viewPager = view.findViewById(R.id.labsViewPager);
        PagerSlidingTabStrip tabs = PagerTabUtil.getTabStrip(getAct(), view);
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        tabs.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(tabs);

        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            aq.id(R.id.llBottomButtons).visible();
            aq.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange()).text("Accept").clicked(v -> {
                String refusalIds = "";
                if (mRefusalDataPassListener != null) {
                    mRefusalDataPassListener.setSelectedData(mRefusals.getSelectedIds());
                    refusalIds = mRefusals.getSelectedIdsWithPrefix();
                }
                setTransferData(Util.appendNewIds(Util.appendNewIds(mOrders.getSelectedIds(), mResults.getSelectedIds()), refusalIds));
                popupBack();
            });
            mAcceptButton = aq.id(R.id.btnSave).getButton();
            aq.id(R.id.btnCancel).clicked(v -> {
                EncounterUtil.lastClickedId = -1;
                popupBack();
            });
        } else {
            goneView(aq, R.id.llBottomButtons);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Labs", mSelectedPatient, false);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();
        PagerObjectModel model = new PagerObjectModel();
        model.name = "Orders";
        mOrders.setDataPassListener(object -> changeButtonState());
        model.fragment = mOrders;
        list.add(model);

        model = new PagerObjectModel();
        model.name = "Results";
        mResults.setDataPassListener(object -> changeButtonState());
        model.fragment = mResults;
        list.add(model);

        if (GlobalACLModel.getInstance().isValidLabRefusalView()) {
            model = new PagerObjectModel();
            model.name = "Refusals";
            mRefusals.setDataPassListener(object -> changeButtonState());
            model.fragment = mRefusals;
            list.add(model);
        }
        return list;
    }

    private void changeButtonState() {
        if (mAcceptButton != null)
            mAcceptButton.setEnabled(EncOpenFormNew.getInstance().isChange() || EncOpenFormNew.getInstanceRefusals().isChange());
    }
}
