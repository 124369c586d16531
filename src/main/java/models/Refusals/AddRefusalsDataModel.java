/*
 * Holds the in-progress input for adding refusals in one shared instance: a radiology practice, a
 * lab, a list of refusal entries and a date. Callers reach it through getInstance, check it with
 * the validity methods and reset it with onClear.
 */
package models.Refusals;

import fragments.CCM.PlanWizard.models.MetaIdName;

import java.util.ArrayList;

import models.Labs.LabSettingsModel;

import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddRefusalsDataModel {
    private static AddRefusalsDataModel _instance;
    public MetaIdName radiologyPractice;
    public LabSettingsModel.Lab lab;
    public ArrayList<RefusalDataModel> refusals = new ArrayList<>();
    public String date;


    private AddRefusalsDataModel() {

    }

    public static AddRefusalsDataModel getInstance() {
        if (_instance == null) {
            _instance = new AddRefusalsDataModel();
        }
        return _instance;
    }

    public boolean isValidRefusals() {
        return ListUtil.isValidArrayList(refusals);
    }

    /**
     * Puts a fresh instance in the shared slot, so later getInstance calls see empty fields, while
     * references already held to the old object keep their values.
     */
    public void onClear() {
        _instance = null;
        _instance = new AddRefusalsDataModel();
    }

    public boolean isValidPractice() {
        return radiologyPractice != null && !TextUtils.getFormatText(radiologyPractice.id).isEmpty();
    }


    /**
     * Gives an empty string instead of the id whenever no practice with a non-empty formatted id
     * is set.
     */
    public String getRadPracId() {
        if (isValidPractice()) {
            return radiologyPractice.id;
        }
        return "";
    }

}
