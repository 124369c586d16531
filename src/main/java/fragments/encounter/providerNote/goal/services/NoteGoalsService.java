/*
 * Fetches a patient's goals for one encounter from the care-plan service, filling the shared
 * NoteGoalListModel instance and passing the outcome to the caller's CallBack.
 */
package fragments.encounter.providerNote.goal.services;

import android.app.Activity;

import fragments.encounter.providerNote.goal.model.NoteGoalListModel;

import services.BaseService;
import services.CallBack;

import util.utilities.Urls;

public class NoteGoalsService extends BaseService {

    private static final String TYPE = "goals";

    public NoteGoalsService(Activity act) {
        super(act);
    }

    /**
     * The token, patient id, type and encounter are passed to the format string in that order, and
     * two fixed query flags are appended after formatting.
     */
    public void getNoteGoalsList(String pid, String encounter, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.carePlanServiceUrl(), getUserToken(), pid, TYPE, encounter) + "&dont_group_by_type=true" + "&no_ccm=1",
                callBack, NoteGoalListModel.getInstance(), showProgress);
    }
}
