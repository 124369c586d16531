/*
 * Loads the disclosure text into the shared list model and tells a caller's LoadApiListener
 * whether usable data is available. If the model is already loaded and valid, the listener is
 * answered at once; otherwise the service fetches the data and disclosureTextCallback stores it
 * and reports the result. Separately, it shows the consent dialog and relays its resolution to an
 * OnDoneListener.
 */
package communication.util;

import androidx.fragment.app.FragmentActivity;

import communication.models.VezoDisclosureListModel;
import communication.services.VezoDisclosureService;

import interfaces.OnDoneListener;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import services.CallBack;

import garvavo.room.utils.VezoDisclosureDialogFragment;

import util.utilities.volley.ServiceUtil;

public class VezoDisclosureUtil implements ClearAllModelsListener {

    /**
     * Lazily created by getInstance; onClearData nulls it so the next getInstance builds a fresh
     * object.
     */
    private static VezoDisclosureUtil instance;

    /**
     * Holds only the listener of the latest fetch, so a second fetch before the first reply
     * replaces it and the earlier caller is not answered here.
     */
    private LoadApiListener mLoadDisclosureTextListener;

    public static VezoDisclosureUtil getInstance() {
        if (instance == null) {
            instance = new VezoDisclosureUtil();
        }
        return instance;
    }

    public VezoDisclosureUtil() {
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    public void loadDisclosureData(FragmentActivity act, boolean isForced, boolean showProgressDialog, LoadApiListener loadApiListener) {
        if (act == null) {
            return;
        }
        // Because isValidData is already required on this cached path, the listener here always
        // receives true.
        if (!isForced && VezoDisclosureListModel.getInstance().isServiceDataLoaded && VezoDisclosureListModel.getInstance().isValidData()) {
            if (loadApiListener != null) {
                loadApiListener.onLoadData(VezoDisclosureListModel.getInstance().isValidData());
            }
        } else {
            mLoadDisclosureTextListener = loadApiListener;
            VezoDisclosureService getDisclosureService = new VezoDisclosureService(act);
            // The callback target is named by a string, so renaming disclosureTextCallback
            // requires changing this string too.
            getDisclosureService.getDisclosureText(new CallBack(this, "disclosureTextCallback"), showProgressDialog);
        }
    }

    public void disclosureTextCallback(Object caller, Object model) {
        VezoDisclosureListModel.getInstance().setList((VezoDisclosureListModel) model);
        if (mLoadDisclosureTextListener != null) {
            // Success needs both a valid response code and valid list data.
            mLoadDisclosureTextListener.onLoadData(ServiceUtil.isValidCode(VezoDisclosureListModel.getInstance().response.code)
                    && VezoDisclosureListModel.getInstance().isValidData());
        }
    }

    public void showDisclosureScreen(FragmentActivity act, OnDoneListener onDoneListener) {
        VezoDisclosureDialogFragment dialogFragment = VezoDisclosureDialogFragment.newInstance();
        dialogFragment.show(act.getSupportFragmentManager(), "VezoDisclosureDialogFragment");
        // Completion is reported only when a non-null OnDoneListener was passed.
        dialogFragment.setOnConsentResolvedListener(() -> {
            if (onDoneListener != null) {
                onDoneListener.performDone();
            }
        });
    }
}
