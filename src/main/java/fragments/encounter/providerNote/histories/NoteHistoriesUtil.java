/*
 * Fetches a patient's note history and family planning history outside any screen and signals one
 * listener when data arrives. loadNoteHistoriesData sends both requests at once. Each callback
 * writes its response into the matching model singleton and, on a valid code, calls the listener.
 * The note-history callback clears the listener after calling it, while the family-planning one
 * leaves it set, so the listener runs once or twice depending on which response comes back first.
 */
package fragments.encounter.providerNote.histories;

import androidx.fragment.app.FragmentActivity;

import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;
import fragments.AWV.Histories.FamilyPlanningHistory.services.FamilyPlanningHistService;
import fragments.AWV.services.HistoryService;
import fragments.encounter.providerNote.histories.models.NoteHistoryModel;

import talleVia.interfaces.OnLoadDataListener;

import services.CallBack;

import util.utilities.volley.ServiceUtil;

public class NoteHistoriesUtil {
    private OnLoadDataListener mOnLoadDataListener;
    private static NoteHistoriesUtil instance;


    public static NoteHistoriesUtil getInstance() {
        if (null == instance)
            instance = new NoteHistoriesUtil();

        return instance;
    }

    /**
     * Does nothing when the activity is null; a new call replaces any listener still waiting from
     * an earlier one.
     */
    public void loadNoteHistoriesData(FragmentActivity fragmentActivity, String pid, boolean isSaveData, OnLoadDataListener mOnLoadDataListener) {
        if (null != fragmentActivity) {
            this.mOnLoadDataListener = mOnLoadDataListener;
            HistoryService mHistoryService = new HistoryService(fragmentActivity);
            mHistoryService.getNoteHistory(pid, isSaveData, new CallBack(this, "getHistoryCallBack"));
            new FamilyPlanningHistService(fragmentActivity).getFamilyPlanningHistory(pid, new CallBack(this, "familyPlanningHistoryCallback"), false);
        }
    }

    public void getHistoryCallBack(Object modelList, Object responseData) {
        NoteHistoryModel noteHistoryModel = (NoteHistoryModel) responseData;
        // The response is stored even when its code is invalid, so later readers of the singleton
        // always see the latest response.
        NoteHistoryModel.getInstance().setList(noteHistoryModel);

        if (ServiceUtil.isValidCode(NoteHistoryModel.getInstance().response.code)) {
            if (null != mOnLoadDataListener) {
                mOnLoadDataListener.onLoadSuccess();
                mOnLoadDataListener = null;
            }
        }
    }

    public void familyPlanningHistoryCallback(Object modelList, Object responseData) {
        FamilyPlanningHistoryModel familyPlanningHistoryModel = (FamilyPlanningHistoryModel) responseData;
        FamilyPlanningHistoryModel.getInstance().setList(familyPlanningHistoryModel);

        if (ServiceUtil.isValidCode(FamilyPlanningHistoryModel.getInstance().response.code)) {
            if (null != mOnLoadDataListener)
                mOnLoadDataListener.onLoadSuccess();
        }
    }
}
