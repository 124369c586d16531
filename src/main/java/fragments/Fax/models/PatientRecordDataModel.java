/*
 * Holds the patient whose records go out with a fax and the checklist of record types the user can
 * share. The checklist is built from ShareDataModel titles. When any option is selected, putPid
 * adds the patient id to the JSON request. clearModel clears this model and then the encounter and
 * referral attachments.
 */
package fragments.Fax.models;

import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.Calendar.AppointmentUtil;

import java.util.ArrayList;

import models.Patient;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientRecordDataModel {

    private static PatientRecordDataModel instance;

    public boolean fromDocumentAttach = false;

    public ArrayList<ShareData> dataList = new ArrayList<>();
    public Patient patient;

    public static PatientRecordDataModel getInstance() {
        if (instance == null)
            instance = new PatientRecordDataModel();
        return instance;
    }

    /**
     * Put patient PID to param
     *
     * @param mFaxParams
     */
    public static void putPid(final JSONObject mFaxParams) {
        if (getInstance().isDataSelected()) {
            try {
                mFaxParams.put("pid", getInstance().patient.pid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * One checklist row. checkedId starts at -1, and paramValue is the lower-cased title, with
     * "~1" added for allowed options.
     */
    public static class ShareData {
        public String dataTitle;
        public boolean isSelected;
        public int checkedId = -1;
        public String paramValue;
    }

    public boolean isValidPat() {
        return getInstance().patient != null;
    }

    /**
     * Set a copy of the stored patient as the selected patient
     */
    public void setDefaultPat() {
        if (isValidPat()) {
            final Patient patient = getInstance().patient.clone();
            AppointmentUtil.setPatientInfo(patient);
            AppData.getInstance().setSelectedPatient(patient);
        }
    }

    /**
     * Builds rows only when the list is empty, so repeated calls do not duplicate them. An allowed
     * title "Allergies" gives "allergies~1", and otherwise just "allergies".
     */
    public void initDataList() {
        if (getInstance().dataList.isEmpty()) {
            for (final String shareDataVal : ShareDataModel.getInstance().getShareDataTitleList()) {
                ShareData shareData = new ShareData();
                shareData.dataTitle = shareDataVal;
                if (ShareDataModel.getInstance().isAllowedOption(shareDataVal))
                    shareData.paramValue = shareDataVal.toLowerCase() + "~1";
                else
                    shareData.paramValue = shareDataVal.toLowerCase();
                getInstance().dataList.add(shareData);
            }
        }

    }


    /**
     * Clean model
     */
    public static void clearModel() {
        if (instance != null) {
            instance.dataList.clear();
            instance = null;
        }
        PatAttachEncModel.clearModel();
    }

    /**
     * True as soon as any row is marked selected. An empty list gives false.
     */
    public boolean isDataSelected() {
        if (ListUtil.isValidList(getInstance().dataList)) {
            for (final ShareData shareData : dataList) {
                if (shareData.isSelected)
                    return true;
            }
        }
        return false;
    }
}
