/*
 * Holds the filters for the checked-in patient search (location, date and page number) in one
 * lazily created shared instance. setDefaultData discards that instance and fills a fresh one. It
 * prefers the app's selected practice location and falls back to the first location in the patient
 * metadata. Read and write through getInstance, because each clear replaces the shared object that
 * older references point to.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import fragments.Patients.models.PatMetaModel;

import listener.ClearAllModelsListener;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class CovidCheckedInPatSearchModel implements ClearAllModelsListener {

    private static CovidCheckedInPatSearchModel instance = null;
    public String locationId;
    public String locationName;
    public String date;
    /**
     * Starts at 1 on every new instance, and setDefaultData sets it to 1 again.
     */
    public int page;

    private CovidCheckedInPatSearchModel() {
        page = 1;
    }

    public static CovidCheckedInPatSearchModel getInstance() {
        if (instance == null) {
            instance = new CovidCheckedInPatSearchModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Drops the shared instance, so the next getInstance builds one with page 1 and no
        // location or date.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public int getPage() {
        return getInstance().page;
    }

    public void setDefaultData() {
        // Starting from a fresh instance keeps values from an earlier search from carrying over
        // when neither location source is valid.
        onClearData();
        getInstance().page = 1;
        if (AppData.getInstance().getSelectedPracticeLocation() != null && TextUtils.isValidValues(AppData.getInstance().getSelectedPracticeLocation().id)) {
            getInstance().locationId = AppData.getInstance().getSelectedPracticeLocation().id;
            getInstance().locationName = AppData.getInstance().getSelectedPracticeLocation().name;
        } else if (PatMetaModel.getInstance().isLocationValid()) {
            PatMetaModel.LocationData locationData = PatMetaModel.getInstance().response.data.location.get(0);
            getInstance().locationId = locationData.id;
            getInstance().locationName = locationData.name;
        }
        // Today's date from the date helper, read back raw or display-formatted by getDate.
        getInstance().date = DateTimeUtil.getCurrentDate(false);
    }

    public String getDate(boolean for_display) {
        if(for_display) {
            return DateTimeUtil.getDisplayDateF(getInstance().date);
        } else {
            return getInstance().date;
        }
    }
}
