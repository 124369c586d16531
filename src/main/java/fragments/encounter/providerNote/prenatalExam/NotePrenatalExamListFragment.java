/*
 * Shows the prenatal exams of one encounter in a pull-to-refresh list, lets the user tick exams to
 * attach to a provider note, and offers Edit or Delete on long press. The exam list lives in the
 * NotePrenatalExamListModel singleton: fetchExamData reuses it or requests it, examListCallback
 * stores it, and setExamListData drops the adapter so updateLayoutForProviderNote builds a fresh
 * one. That build happens only when the navigation direction is from the provider note. Each tick
 * goes to EncOpenFormNew, whose isChange enables Save, and Save copies the adapter's selected ids
 * into ParseDataListModel. Visit metadata is fetched alongside the list into NotePEMetaModel.
 */
package fragments.encounter.providerNote.prenatalExam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NotePEMetaModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.prenatalExam.adapter.PrenatalExamListAdapter;
import fragments.encounter.providerNote.prenatalExam.model.AddPrenatalExamModel;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;
import fragments.encounter.services.ObGynaeService;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class NotePrenatalExamListFragment extends BaseFragment {
    /**
     * Bundle key for the encounter id; onCreate reads it back through getSerialize.
     */
    private static String ENCOUNTER_ID = "encounterID";
    private String mNavigationDirection = NONE, mEncId = NONE, mPrenatalExamId = NONE;

    private TextView mTvPatName;
    private CheckBox mSelectAllChk;
    private IRecyclerView mRvPrenatalExam;
    private ObGynaeService mObGynaeService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PrenatalExamListAdapter mPrenatalExamListAdapter;
    /**
     * The exam whose delete request is in flight, so delCallback knows which entry to remove from
     * the cached model; a second delete before the reply overwrites it.
     */
    private NotePrenatalExamListModel.ExamData mDeletedItem;

    /**
     * Builds the fragment with its arguments: the direction goes in through putArgDirStr and the
     * encounter id under ENCOUNTER_ID.
     */
    public static NotePrenatalExamListFragment getInstance(String direction, String encounterId) {
        NotePrenatalExamListFragment fragment = new NotePrenatalExamListFragment();
        Bundle bundle = new Bundle();
        BaseFragment.putArgDirStr(bundle, direction);
        bundle.putString(ENCOUNTER_ID, encounterId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();

        // The service and encounter id are set only with a valid activity; otherwise mEncId stays
        // NONE.
        if (isValidAct()) {
            mObGynaeService = new ObGynaeService(getAct());
            mEncId = (String) getSerialize(ENCOUNTER_ID);
        }

        // Inherited field, filled from the app-wide selected patient.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prenatal_exam_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.isValidAct()) {
            // mAQuery must exist before initViews, because every view lookup below goes through
            // it.
            this.mAQuery = new AQuery(this.getAct(), view);
            initViews();

            /*Call API Services Start */
            new ObGynaeService(getAct()).getObVisitMeta(new CallBack(this, "metaCallback"));

            // The metadata and list requests are sent together, so their callbacks may arrive in
            // either order.
            fetchExamData();
        }
    }

    private void initViews() {
        mRvPrenatalExam = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRvPrenatalExam);
        Util.setListViewEmptyViewText(mAQuery, "No record found");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull to refresh always asks the server and skips the cache check in fetchExamData;
        // examListCallback stops the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            new ObGynaeService(getAct()).getObVisitList(mEncId, new CallBack(this, "examListCallback"));
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRvPrenatalExam, mSwipeRefreshLayout);

        ((AQuery)mAQuery.id(R.id.addFloatingBtn)).clicked(v -> {
            // Clears the shared add model so the add screen opens empty; a null exam means a new
            // entry rather than an edit.
            AddPrenatalExamModel.getInstance().onClearData();
            pushScreen(AddPrenatalExamFragment.getInstance(null, EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncId));
        });

        mSelectAllChk = getCheckBox(mAQuery, R.id.select_all_chk);
    }

    /**
     * Outside the provider-note direction this method does nothing, so the list never gets an
     * adapter.
     */
    private void updateLayoutForProviderNote(){
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            /** Bottom buttons and it's methods */
            showView(mAQuery, R.id.llBottomButtons);
            EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);
            updateSaveBtn();
            ((AQuery)mAQuery.id(R.id.btnCancel)).clicked(v -> {
                // Resets the shared last-clicked marker to -1 before leaving without saving.
                EncounterUtil.lastClickedId = -1;
                popupBack();
            });
            ((AQuery)mAQuery.id(R.id.btnSave)).clicked(v -> {
                // The selection is copied only when an adapter exists, but the screen is popped in
                // both cases.
                if(mPrenatalExamListAdapter != null)
                ParseDataListModel.getInstance().setActivePrenatalExam(mPrenatalExamListAdapter.getSelectedIds());
                popupBack();
            });

            // setExamListData nulls the adapter before calling here, so a new adapter is built
            // after every data load; the else branch runs only when this method is reached with an
            // adapter still in place.
            if (mPrenatalExamListAdapter == null) {
                mRvPrenatalExam.setAdapter(null);
                // Marks items as checked before the adapter is made, so the first bind shows ids
                // that were already chosen.
                if(EncounterUtil.isAddOrFromPrvNote(mNavigationDirection))
                    updateMatchActivePrenatalExam(NotePrenatalExamListModel.getInstance().response.data);

                mPrenatalExamListAdapter = new PrenatalExamListAdapter(getActivity(), NotePrenatalExamListModel.getInstance().response.data, EncounterUtil.isFromProviderNote(mNavigationDirection));
                RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mRvPrenatalExam);
                mRvPrenatalExam.setIAdapter(mPrenatalExamListAdapter);
                mPrenatalExamListAdapter.setOnItemClickListener(new PrenatalExamListAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemLongClick(Object item) {
                        showLongClickMenu((NotePrenatalExamListModel.ExamData) item);
                    }

                    @Override
                    public void onItemChecked(Object item, boolean isChecked) {
                        // This path receives the id as a String and also refreshes the select-all
                        // box; the IRvCheckChangeListener path below receives the whole ExamData.
                        updateBottomBtn((String)item, isChecked);
                        mSelectAllChk.setChecked(isAllItemChecked(mPrenatalExamListAdapter.getDataList()));
                    }
                });

                if(EncounterUtil.isAddOrFromPrvNote(mNavigationDirection) && ListUtil.isValidArrayList(mPrenatalExamListAdapter.getDataList()))
                    showView(mAQuery, R.id.select_all_chk);

                mPrenatalExamListAdapter.setLongClickListener(mItemLongClickListener);
                mPrenatalExamListAdapter.setRvCheckChangeListener(mItemCheckChangeListener);
                Util.setListViewEmptyViewText(mAQuery, "");
            }
            else
                mPrenatalExamListAdapter.notifyDataSetChanged();


            // Sets or clears every item through the adapter, then re-evaluates whether Save is
            // enabled.
            mSelectAllChk.setOnClickListener(v -> {
                boolean isChecked = mSelectAllChk.isChecked();
                if(mPrenatalExamListAdapter != null){
                    mPrenatalExamListAdapter.selectAllItem(isChecked);
                    updateSaveBtn();
                }
            });

            updateSelectAllCheck();
        }
    }

    private void updateSelectAllCheck(){
        // Delayed 200 ms on the UI handler so it runs after the adapter has bound; an empty or
        // invalid list leaves select-all unchecked.
        mUiHandler.postDelayed(() -> {
            boolean result = ListUtil.isValidArrayList(mPrenatalExamListAdapter.getDataList()) ? isAllItemChecked(mPrenatalExamListAdapter.getDataList()) : false;
            Logger.log("Checked = " + result);
            mSelectAllChk.setChecked(result);
            updateSaveBtn();
        }, 200);
    }

    /**
     * Matching uses a plain substring test on the whole id string, so an item is checked wherever
     * its id text appears inside ids. Flags are only ever set, never cleared, and nothing changes
     * when ids is not valid.
     */
    private void updateMatchActivePrenatalExam(ArrayList<NotePrenatalExamListModel.ExamData> prenatalExamIds){
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if(TextUtils.isValidValues(ids))
        for(NotePrenatalExamListModel.ExamData item: prenatalExamIds){
            if (ids.contains(item.id))
                item.checked = true;
        }
    }

    /**
     * Unlike updateMatchActivePrenatalExam, this first clears every flag and then sets only the
     * ids found as entries of the comma-separated string.
     */
    private void updatePreSelectedValues(){
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            String ids = EncOpenFormNew.getInstance().getNewIds();
            for (NotePrenatalExamListModel.ExamData item : NotePrenatalExamListModel.getInstance().response.data) {
                item.checked = false;
                if (TextUtils.isTextValid(ids) && TextUtils.isCommaSepStringContainsVal(item.id, ids))
                    item.checked = true;
            }
        }
    }

    /**
     * Adapter long-press hook, which opens the same menu as
     * CustomItemClickListener.onItemLongClick.
     */
    private IRvLongClickListener<NotePrenatalExamListModel.ExamData> mItemLongClickListener = data -> showLongClickMenu(data);

    private void showLongClickMenu(NotePrenatalExamListModel.ExamData data) {
        ArrayList<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Delete");

        if (!options.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), NONE, options.toArray(new String[options.size()]),
                    position -> {
                        // The chosen index is mapped back to its action by the option label text,
                        // so renaming an option changes which branch runs.
                        if (options.get(position).equalsIgnoreCase("Delete"))
                            DialogUtil.showConformationDialog(getAct(), NONE, "Are you sure you want to delete this Prenatal Exam?",
                                    buttonIndex -> {
                                        if (DialogUtil.isAccept(buttonIndex)) {
                                            // The delete request is sent only for an exam with a
                                            // valid id, and mDeletedItem is recorded first so the
                                            // callback can find it.
                                            if (TextUtils.isTextValid(data.id)) {
                                                mDeletedItem = data;
                                                new ObGynaeService(getAct()).delPrenatalExam(getPatPid(), data.id, new CallBack(this, "delCallback"));
                                            }
                                        }
                                    });
                        else if (options.get(position).equalsIgnoreCase("Edit"))
                            pushScreen(AddPrenatalExamFragment.getInstance(data, EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncId));
                    }
            );
        }
    }

    /**
     * On success the item is removed from the cached model and the list is rebuilt locally, with
     * no new server fetch.
     */
    public void delCallback(Object obj, Object data) {
        if (parseGenModel(data)){
            NotePrenatalExamListModel.getInstance().removeItem(mDeletedItem);
            setExamListData();
        }
    }

    private IRvCheckChangeListener<NotePrenatalExamListModel.ExamData> mItemCheckChangeListener =
            (data, buttonView, isChecked) -> {
                updateBottomBtn(data.id, isChecked);
            };

    /**
     * Records the toggle of one id in EncOpenFormNew, then re-evaluates the Save button.
     */
    private void updateBottomBtn(String id, boolean isChecked){
        EncOpenFormNew.getInstance().setNewId(id, isChecked);
        updateSaveBtn();
    }

    private void updateSaveBtn(){
        ((AQuery)mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Prenatal Exam");
    }


    private void fetchExamData() {
        // A cached list that passes isValidData is shown straight away; otherwise it is requested
        // for mEncId.
        if (!NotePrenatalExamListModel.getInstance().isValidData())
            new ObGynaeService(getAct()).getObVisitList(mEncId, new CallBack(this, "examListCallback"));
        else {
            setExamListData();
        }
    }

    public void metaCallback(Object propUpdated, Object result) {
        NotePEMetaModel.getInstance().setList((NotePEMetaModel) result);
    }

    public void examListCallback(Object caller, Object data) {
        NotePrenatalExamListModel.getInstance().setList((NotePrenatalExamListModel) data);
        // The reply is stored even when the code is invalid, but the list is rebuilt only for a
        // valid code; the refresh spinner is stopped in both cases.
        if (ServiceUtil.isValidCode(NotePrenatalExamListModel.getInstance().response.code)) {
            setExamListData();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setExamListData() {
        // Dropping the adapter makes updateLayoutForProviderNote build a new one over the current
        // model data.
        if (mPrenatalExamListAdapter != null) mPrenatalExamListAdapter = null;
        if (NotePrenatalExamListModel.getInstance().isValidData()) {
            showView(mAQuery, R.id.select_all_chk);
            updateLayoutForProviderNote();
        } else {
            // For no or invalid data it shows the empty text, clears the adapter and hides
            // select-all.
            Util.setListViewEmptyViewText(mAQuery, "No record found");
            mRvPrenatalExam.setAdapter(null);
            goneView(mAQuery, R.id.select_all_chk);
        }
    }

    /**
     * Stops at the first unchecked item: for [checked, unchecked] it returns false on the second.
     * An empty list returns true, which is why updateSelectAllCheck checks for a valid list first.
     */
    private boolean isAllItemChecked(ArrayList<NotePrenatalExamListModel.ExamData> list) {
        boolean isSelectedAll = true;
        for (NotePrenatalExamListModel.ExamData item : list) {
            if(!item.checked){
                isSelectedAll = false;
                break;
            }
        }
        return isSelectedAll;
    }

}
