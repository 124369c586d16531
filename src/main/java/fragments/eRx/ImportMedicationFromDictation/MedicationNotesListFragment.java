/*
 * Shows the selected patient's saved medication notes in a swipe-to-refresh list and lets the user
 * add, process, modify or delete them. getNotesData asks ImportMedicationServices for the notes.
 * setListData then runs either from notesDataCallback, which stores the reply in the shared
 * MedicationNotesListModel, or from the lambda that posts it to the UI handler. It binds a fresh
 * adapter or shows the empty message. A long press opens options: processing parses the note and
 * opens ImportedMedListFragment on success, modifying opens ImportMedicationInputFragment, and
 * deleting confirms, deletes and reloads. onDestroyView clears the list reference, and setListData
 * checks for that before touching views.
 */
package fragments.eRx.ImportMedicationFromDictation;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.ImportMedicationFromDictation.adapters.MedicationNotesListAdapter;
import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationNotesListModel;
import fragments.eRx.ImportMedicationFromDictation.services.ImportMedicationServices;
import fragments.eRx.MedUtil;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class MedicationNotesListFragment extends BaseFragment implements PagerPageChangeListener {
    private RecyclerView mMedicationDraftsRV;
    private AQuery mAQuery;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImportMedicationServices mMedicationServices;
    private String mNavigationDirection;
    /**
     * Shown when the reply code is invalid or the reply holds no notes.
     */
    private static final String EMPTY_DATA_MSG = "No notes found.\nPress plus(+) button to add new note.";

    /**
     * The direction is kept only to pass on to the input screen and the imported medication list.
     */
    public static MedicationNotesListFragment newInstance(String navigationDirection) {
        MedicationNotesListFragment notesListFragment = new MedicationNotesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        notesListFragment.setArguments(bundle);
        return notesListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments the direction stays null and is passed on as null.
        if (getArguments() != null){
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_medication_notes, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mMedicationServices = new ImportMedicationServices(getAct());
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.supplierSwipeView);
        mMedicationDraftsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Clears the empty-view text before loading, so the empty message appears only after
        // setListData finds nothing.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        getNotesData();

        // A null note opens the input screen for a new note.
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            pushScreen(ImportMedicationInputFragment.newInstance(null, mNavigationDirection));
        });

        // Pull-to-refresh resets MedUtil.sNoteMedUrl to NONE, then reloads the notes.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            MedUtil.sNoteMedUrl = NONE;
            getNotesData();
        });
        RefreshLayoutUtil.setRefreshScrollListener(mMedicationDraftsRV, mSwipeRefreshLayout);
    }

    private void getNotesData(){
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // Two paths can lead to setListData: the lambda, posted to the UI thread, and
        // notesDataCallback.
        mMedicationServices.getMedicationNote(()->{
            mUiHandler.post(this::setListData);
        }, getPatPid(), new CallBack(this, "notesDataCallback"),false);
    }

    public void notesDataCallback(Object obj, Object data) {
        MedicationNotesListModel.getInstance().setList((MedicationNotesListModel) data);
        setListData();
    }

    /**
     * The guard covers calls before onViewCreated and calls after onDestroyView has cleared the
     * list. In that case the refresh indicator is also left untouched.
     */
    private void setListData(){
        if (mMedicationDraftsRV == null || mMedicationServices == null)
            return;

        // Both the response code and the note data must be valid to build the list. Otherwise the
        // list is emptied and the empty message is shown.
        if (ServiceUtil.isValidCode(MedicationNotesListModel.getInstance().response.code)
                && MedicationNotesListModel.getInstance().isValidData()) {
            setListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, EMPTY_DATA_MSG);
            if (mMedicationDraftsRV != null)
                mMedicationDraftsRV.setAdapter(null);
        }
        // Stops the refresh spinner on both the filled and the empty path.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListAdapter() {
        // A new adapter is built on every load from the shared model's response.data.
        MedicationNotesListAdapter mMedicationNotesListAdapter = new MedicationNotesListAdapter(
                getActivity(), MedicationNotesListModel.getInstance().response.data);

        mMedicationDraftsRV.setAdapter(null);
        mMedicationDraftsRV.setAdapter(mMedicationNotesListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mMedicationDraftsRV);

        mMedicationNotesListAdapter.setLongClickListener(v -> {
            // The note comes from the row view's tag. A missing tag shows no dialog, but the long
            // press is still consumed by returning true.
            MedicationNotesListModel.MedicationNotes item = (MedicationNotesListModel.MedicationNotes) v.getTag();
            if (item != null) {
                DialogUtil.showOptionDialog(getActivity(), "", new String[]{"Process", "Modify", "Delete"}, i -> {

                    // The index follows the option array order: 0 is Process, 1 is Modify and 2 is
                    // Delete.
                    switch (i){
                        case 0:
                            // Sends the stored note text with its id, the same request the input
                            // screen's process button makes.
                            mMedicationServices.parseTextFromServer(mSelectedPatient.pid, item.id, item.note,
                                    new CallBack(this, "processNoteCallback"), true);
                            break;

                        case 1:
                            pushScreen(ImportMedicationInputFragment.newInstance(item, mNavigationDirection));
                            break;

                        case 2:
                            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, confirmation -> {
                                if (confirmation == DialogUtil.CONFIRM_YES)
                                    deleteNote(item.id);
                            });
                            break;
                    }
                });
            }
            return true;
        });
    }

    @Override
    public void onPageSelected(Fragment fragment) {

    }

    /**
     * Stores the parse reply in the shared model. It navigates only when the code is valid and
     * medications were found; otherwise it shows "No Medications found" or the service message.
     */
    public void processNoteCallback(Object obj, Object data) {
        ImportParsedMedicationModel.getInstance().setList((ImportParsedMedicationModel) data);

        if (ServiceUtil.isValidCode(ImportParsedMedicationModel.getInstance().response.code)){

            if (ImportParsedMedicationModel.getInstance().isValidData()){
                ERXUtils.clearMedSections();
                BaseActivity.replaceFragmentByTag(getActivity(), ImportedMedListFragment.newInstance(mNavigationDirection));
            } else
                showLongToast("No Medications found");
        } else
            showLongToast(ServiceUtil.getServiceMsg(ImportParsedMedicationModel.getInstance().response.msg));
    }


    private void deleteNote(String noteId){
        mMedicationServices.deleteMedicationNote(noteId, new CallBack(this, "deleteNoteCallback"), true);
    }

    /**
     * Only code "0" reloads the list. The server message is toasted whether or not the delete
     * succeeded.
     */
    public void deleteNoteCallback(Object obj, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = GeneralModel.getInstance().response.code + "";
        String msg = GeneralModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            getNotesData();
        }
        showToast(msg);
    }

    @Override
    public void onDestroyView() {
        // Any exception during cleanup is ignored, so super.onDestroyView still runs.
        try {
            // clearSwipe's return value replaces the stored layout reference.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            if (mMedicationDraftsRV != null) {
                mMedicationDraftsRV.setAdapter(null);
                // Nulling the list makes any later setListData call, such as a posted one, return
                // early.
                mMedicationDraftsRV = null;
            }
            mAQuery = null;
        } catch (Exception ex) {
        }
        super.onDestroyView();
    }
}
