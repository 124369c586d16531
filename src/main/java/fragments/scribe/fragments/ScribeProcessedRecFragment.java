/*
 * Shows one scribe item's plan-and-assessment entries and regular sections as a list, and lets the
 * user either save the item to the server or discard the edits. newInstance stores the item and a
 * navigation direction as serializable arguments. onCreate reads them back and keeps a clone so
 * Cancel can put the earlier state back into the shared offline list. Save writes the offline list
 * to preferences and posts the item as a one-element JSON array under "note_data". The named
 * callback addScribeRecordCallback then navigates back to ScribePagerFragment only when the
 * response code is valid.
 */
package fragments.scribe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.BaseFragment;
import fragments.scribe.adapters.ScribeProcessedListAdapter;
import fragments.scribe.models.PandASectionModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeOfflineListModel;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.models.ScribeTransformedModel;
import fragments.scribe.services.ScribeServices;
import fragments.scribe.utils.ScribeDirectionEnum;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class ScribeProcessedRecFragment extends BaseFragment {
    /**
     * Key shared by newInstance and onCreate, so both must use this same constant.
     */
    public static final String SCRIBE_DATA = "scribe_data";
    private RecyclerView mRecyclerView;
    private ScribeProcessedListAdapter mListAdapter;
    /**
     * mOldDataModel is a snapshot cloned in onCreate and is written back to the offline list only
     * when the user confirms a discard.
     */
    private ScribeDataItemModel mSelectedScribeData, mOldDataModel;
    private ScribeDirectionEnum mNavigationDirection;

    /**
     * selectedModel must be non-null, because onCreate calls clone on it without a check.
     */
    public static ScribeProcessedRecFragment newInstance(ScribeDirectionEnum navigationDirection, ScribeDataItemModel selectedModel) {
        ScribeProcessedRecFragment fragment = new ScribeProcessedRecFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("direction_key", navigationDirection);
        bundle.putSerializable(SCRIBE_DATA, selectedModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only populated when the fragment is built through newInstance, so
        // creating it any other way leaves this read without arguments.
        mSelectedScribeData = (ScribeDataItemModel) getArguments().getSerializable(SCRIBE_DATA);
        // The clone is taken before any view exists, so the snapshot holds the item exactly as it
        // was on entry.
        mOldDataModel = mSelectedScribeData.clone();
        mNavigationDirection = (ScribeDirectionEnum) getArguments().getSerializable("direction_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scribe_processed_rec, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        // Get RecyclerView
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Clears the empty-state text until setRecyclerAdapter decides whether "No data found."
        // applies.
        Util.setListViewEmptyViewText(mAQuery, "");

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> DialogUtil.showConformationDialog(getAct(),
                "Discard Changes", "Are you sure you want to discard your changes?", which -> {
                    // Only an explicit yes restores the snapshot; any other answer leaves the
                    // current edits in place.
                    if (which == DialogUtil.CONFIRM_YES) {
                        // Replaces the edited record in the shared ScribeOfflineListModel
                        // singleton with the copy cloned in onCreate.
                        ScribeOfflineListModel.getInstance().updateRecord(mOldDataModel);
                        onCustomBackPress();
                    }
                }));

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> saveData());
        setRecyclerAdapter();
    }

    private void setRecyclerAdapter() {
        // Either list being non-empty is enough, so an item with 2 P&A entries and no sections
        // still gets an adapter with 2 rows.
        if (ListUtil.isValidList(mSelectedScribeData.getSections())
                || ListUtil.isValidList(mSelectedScribeData.getPandAsections())) {
            mListAdapter = new ScribeProcessedListAdapter(getAct(), getTransformedData(mSelectedScribeData));
            mRecyclerView.setAdapter(mListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");

        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
            // Detaching the adapter removes any rows left from an earlier call.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Builds the adapter rows with every P&A entry first, tagged "plan_assessment", followed by
     * the regular sections, tagged "not_p_and_a". For example, 1 P&A entry and 3 sections give 4
     * rows, and the row at index 0 is the P&A entry.
     */
    private ArrayList<ScribeTransformedModel> getTransformedData(ScribeDataItemModel data) {

        if (data == null) {
            return new ArrayList<>();
        }

        ArrayList<ScribeTransformedModel> resultList = new ArrayList<>();

        if (ListUtil.isValidList(data.getPandAsections())) {
            for (PandASectionModel model : data.getPandAsections()) {
                resultList.add(new ScribeTransformedModel("plan_assessment", null, model));
            }
        }
        if (ListUtil.isValidList(data.getSections())) {
            for (ScribeSectionModel model : data.getSections()) {
                resultList.add(new ScribeTransformedModel("not_p_and_a", model, null));
            }
        }

        return resultList;
    }

    private void saveData() {
        // Writes the offline list to preferences before the request is sent, so the local copy is
        // stored whatever the server answers.
        ScribeOfflineListModel.getInstance().updateDataInPrefs();
        JSONObject params = new JSONObject();
        try {
            ArrayList<ScribeDataItemModel> scribeDataItemModels = new ArrayList<>();
            scribeDataItemModels.add(mSelectedScribeData);
            params.put("note_data", new Gson().toJson(scribeDataItemModels));
        } catch (Exception e) {
            // If serialization fails, the exception is only logged, and the request below is still
            // sent without "note_data".
            Logger.logException(e);
        }
        // The callback is identified by the method name string, so renaming
        // addScribeRecordCallback breaks the link to this request.
        new ScribeServices(getAct()).saveScribeOfflineData(params, new CallBack(this, "addScribeRecordCallback"), true);
    }

    public void addScribeRecordCallback(Object callie, Object data) {
        // Copies the response into the shared GeneralModel before the status code and message are
        // read through Constants.
        GeneralModel.getInstance().setList((GeneralModel) data);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            onCustomBackPress();
        }
        // The toast is shown on both success and failure; only the back navigation depends on the
        // code.
        ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
    }


    @Override
    public void onDestroyView() {
        // Hides the subtitle and button that onStart set, so they do not carry over to the next
        // screen.
        hideTitleBarBelowTv();
        hideBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Processed Note", null, false);
        // The subtitle joins the encounter type title and the template title with " - ".
        setTitleBarBelowText(mSelectedScribeData.getEncounterTypeTitle() + " - " + mSelectedScribeData.getEncounterTemplateTitle());
        setTitleBarBelowButtonText(mSelectedScribeData.getName(), null);
    }

    @Override
    public void onCustomBackPress() {
        // Pops the back stack until ScribePagerFragment is on top, skipping any screens in
        // between.
        Util.popupUntilPassingFragment(getAct(), ScribePagerFragment.class.getName());
    }

    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        // Keyboard visibility is handled together with the llBottomButtons layout.
        handleKeyboard(showKeyboard, R.id.llBottomButtons);
    }
}
