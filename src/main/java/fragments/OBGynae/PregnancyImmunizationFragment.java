/*
 * Lists the current patient's pregnancy immunizations. Once the view exists, it looks up the
 * recycler view and requests the data through ObGynaeService. The callback, found by method name,
 * stores the response in the PregImmunizationModel singleton. On a valid code it binds an adapter
 * over the list, or shows "No data found." when the list is not valid.
 */
package fragments.OBGynae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.OBGynae.adapters.PregImmunizationRvAdapter;
import fragments.OBGynae.model.PregImmunizationModel;
import fragments.encounter.services.ObGynaeService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class PregnancyImmunizationFragment extends BaseFragment {
    private RecyclerView mPregImmunizationRv;
    private ObGynaeService mObGynaeService;

    public static PregnancyImmunizationFragment getInstance() {
        PregnancyImmunizationFragment fragment = new PregnancyImmunizationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidAct()) {
            mObGynaeService = new ObGynaeService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_pregnancy_immunization, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            getPregImmunization();
        }
    }

    private void initViews() {
        // The utility returns the recycler view paired with an empty view, whose text
        // setPregImmunizationRvAdapter later sets.
        mPregImmunizationRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
    }

    private void getPregImmunization() {
        mObGynaeService.getPregnancyImmunization(AppData.getInstance().getPatPid(), new CallBack(this, "getPregImmunizationCallback"), true);
    }

    /**
     * The model is stored before its code is checked. On an invalid code nothing in the list or
     * its empty text changes.
     */
    public void getPregImmunizationCallback(Object caller, Object object) {
        PregImmunizationModel.getInstance().setList((PregImmunizationModel) object);
        if (ServiceUtil.isValidCode(PregImmunizationModel.getInstance().response.code)) {
            setPregImmunizationRvAdapter();
        }
    }

    private void setPregImmunizationRvAdapter() {
        if (PregImmunizationModel.getInstance().isValidPregImmunizationList()) {
            PregImmunizationRvAdapter pregImmunizationRvAdapter = new PregImmunizationRvAdapter(getAct(), PregImmunizationModel.getInstance().response.pregImmunizationList);
            mPregImmunizationRv.setAdapter(pregImmunizationRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mPregImmunizationRv);
            // Passing NONE replaces the empty view's text once rows are bound, so no leftover
            // message is shown.
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }
}
