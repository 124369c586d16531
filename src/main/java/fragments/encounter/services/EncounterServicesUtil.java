/*
 * Runs encounter network requests and turns each reply into a stored model, plus an optional
 * success notification. A request method stores the caller's listener and a CallBack naming one of
 * this class's methods, then starts an EncounterServices call. The matching callback method stores
 * the parsed model, drops the CallBack and calls the listener once before clearing it. All
 * requests share one instance and one listener slot, so a second request started before the first
 * reply replaces the first listener.
 */
package fragments.encounter.services;

import androidx.fragment.app.FragmentActivity;

import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.models.EncProviderTemplatesModel;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.volley.ServiceUtil;

public class EncounterServicesUtil {
    private static final EncounterServicesUtil _instance = new EncounterServicesUtil();
    private CallBack mCallBack;
    private OnLoadDataListener dataLoadListener;
    private FragmentActivity mActivity;

    public static EncounterServicesUtil getInstance() {
        return _instance;
    }

    /**
     * Perform Save note Request
     */
    public void performSaveNoteCall(FragmentActivity fragmentActivity, boolean isOpenWaitLoader, OnLoadDataListener listener) {
        // The listener is kept before the null check, so with a null activity no request starts
        // but the listener stays set.
        dataLoadListener = listener;
        if (fragmentActivity == null) {
            return;
        }
        // The slug of the last clicked component selects which part of the note is saved, and a
        // medication click sends the save without CPT data.
        String tokenPosition = EncounterUtil.getSlugForComponents(EncounterUtil.lastClickedId);
        boolean shouldSendCPT = EncounterUtil.lastClickedId != R.id.provider_note_med;
        // The string must match the callback method's name below, since CallBack is given only
        // this object and that name.
        mCallBack = new CallBack(this, "performNoteSaveCallBack");
        new EncounterServices(fragmentActivity).performSaveProviderNote(
                EncounterUtil.encounterId, AppData.getInstance().getPatPid(), true, tokenPosition, isOpenWaitLoader, shouldSendCPT, false, mCallBack);
    }

    public void performNoteSaveCallBack(Object caller, Object responseModel) {
        ProviderNoteSignModel.getInstance().setList((ProviderNoteSignModel) responseModel);
        mCallBack = null;
        if (dataLoadListener != null) {
            dataLoadListener.onLoadSuccess();
            dataLoadListener = null;
        }
    }

    public void performPreviewUpdateOnDelete(final FragmentActivity fragmentActivity, String idToDelete) {
        performPreviewUpdateOnDelete(fragmentActivity, idToDelete, false, null);
    }

    public void performPreviewUpdateOnDelete(final FragmentActivity fragmentActivity, String idToDelete, final boolean shouldLoad, final OnLoadDataListener listener) {
        // The save runs only when the id is among the original ids of either the main form or the
        // refusals form; otherwise the id is only marked in the main form.
        if (fragmentActivity != null && TextUtils.isValidValues(idToDelete)
                && (EncOpenFormNew.getInstance().isIdExistInOriginal(idToDelete) || EncOpenFormNew.getInstanceRefusals().isIdExistInOriginal(idToDelete))) {
            EncOpenFormNew.getInstance().setNewId(idToDelete, false);
            String checkedIds = EncOpenFormNew.getInstance().getOriginalIdsExceptDeleted(idToDelete);
            String checkedRefusalIds = EncOpenFormNew.getInstanceRefusals().getOriginalIdsExceptDeleted(idToDelete);
            // The remaining ids of both forms are stored under the last clicked component's slug,
            // the same slug performSaveNoteCall then passes as tokenPosition.
            EncounterUtil.setIdsInParseDataModel(EncounterUtil.getSlugForComponents(EncounterUtil.lastClickedId), checkedIds, checkedRefusalIds);
            // shouldLoad becomes the save's wait-loader flag; the two-argument overload passes
            // false and no listener.
            getInstance().performSaveNoteCall(fragmentActivity, shouldLoad, listener);
        } else {
            EncOpenFormNew.getInstance().setNewId(idToDelete, false);
        }
    }

    public void loadProviderEncTemplates(FragmentActivity fragmentActivity, String providerId, boolean shouldLoad, OnLoadDataListener listener) {
        dataLoadListener = listener;
        if (fragmentActivity == null) {
            return;
        }
        mCallBack = new CallBack(this, "providerEncTemplateCallBack");
        new EncounterServices(fragmentActivity).getEncTemplatesByProvider(providerId, mCallBack, shouldLoad);
    }

    public void providerEncTemplateCallBack(Object caller, Object responseModel) {
        EncProviderTemplatesModel.getInstance().setList((EncProviderTemplatesModel) responseModel);
        mCallBack = null;
        if (dataLoadListener != null) {
            dataLoadListener.onLoadSuccess();
            dataLoadListener = null;
        }
    }

    /* Update Extracted Lab Result */
    public void updateExtractedLab(FragmentActivity fragmentActivity, String requestId, boolean isToLoad, OnLoadDataListener listener) {
        dataLoadListener = listener;
        if (fragmentActivity != null) {
            mCallBack = new CallBack(this, "updateExtractedLabCallback");
            new EncounterServices(fragmentActivity).updateExtractedLab(requestId, mCallBack, isToLoad);
        }
    }

    /**
     * Unlike the save and template callbacks, this one calls the listener only when ServiceUtil
     * reports a valid general code; otherwise the listener stays stored until the next request
     * replaces it.
     */
    public void updateExtractedLabCallback(Object _this, Object newModel) {
        GeneralModel.getInstance().setList((GeneralModel) newModel);
        mCallBack = null;
        if (ServiceUtil.isGeneralCodeValid()) {
            if (dataLoadListener != null) {
                dataLoadListener.onLoadSuccess();
                dataLoadListener = null;
            }
        }
    }

    public void pullPatientData(FragmentActivity fragmentActivity, String pId, String requestId, boolean isToLoad, OnLoadDataListener listener) {
        dataLoadListener = listener;
        if (fragmentActivity != null) {
            // The activity is kept only so the reply can show a toast.
            mActivity = fragmentActivity;
            mCallBack = new CallBack(this, "pullPatientDataCallback");
            new EncounterServices(fragmentActivity).pullPatientData(pId, requestId, mCallBack, isToLoad);
        }
    }

    public void pullPatientDataCallback(Object _this, Object newModel) {
        GeneralModel.getInstance().setList((GeneralModel) newModel);
        mCallBack = null;

        if (ServiceUtil.isGeneralCodeValid()) {
            if (dataLoadListener != null) {
                dataLoadListener.onLoadSuccess();
                dataLoadListener = null;
            }
        }
        // The general message toast shows whether or not the code was valid, and then the activity
        // reference is released.
        if (mActivity != null) {
            ToastUtil.getInstance().showLongToastMsg(mActivity, Constants.getGeneralMsg());
            mActivity = null;
        }
    }
}
