/*
 * Detail screen for one orphan lab, built through getInstance, which stores the lab as a
 * Serializable argument. onCreate restores that lab and creates the service. onViewCreated then
 * requests the lab by id, and the reply arrives in loadLabDetailCallBack, which stores it in the
 * GeneralModel singleton.
 */
package fragments.Miscellaneous.orphanlab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.OrphanLabService;

public class OrphanLabDetailFragment extends BaseFragment {

    private OrphanLabService mOrphanLabService;
    /**
     * Bundle key under which getInstance stores the lab and onCreate reads it back.
     */
    private static final String PASS_LAB_KEY = "dataPassPidKey";

    public static OrphanLabDetailFragment getInstance(OrphanLabModel.OrphanLab model) {
        OrphanLabDetailFragment fragment = new OrphanLabDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PASS_LAB_KEY, model);
        fragment.setArguments(bundle);
        return fragment;
    }

private OrphanLabModel.OrphanLab mSelectedLab;

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Orphan Lab Detail", null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrphanLabService = new OrphanLabService(getActivity());

        // mSelectedLab stays null when the fragment is created without arguments, so construct it
        // only through getInstance.
        if (getArguments() != null)
            mSelectedLab = (OrphanLabModel.OrphanLab) getArguments().getSerializable(PASS_LAB_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orphan_lab_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        loadLabDetail();
    }

    /**
     * Needs mSelectedLab from the arguments; its id selects the lab to fetch.
     */
    private void loadLabDetail() {
        mOrphanLabService.loadLabById(mSelectedLab.id,
                new CallBack(this, "loadLabDetailCallBack"), true);
    }

    /**
     * The string given to CallBack matches this public method's name. Concatenating with "" makes
     * a null code compare as "null" instead of throwing.
     */
    public void loadLabDetailCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        if(("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {

        }
    }

}
