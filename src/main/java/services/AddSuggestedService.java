/*
 * Adds system-suggested interventions, events, goals or barriers to a patient after the user
 * confirms. Each public method formats DIALOG_MSG and shows a yes/no dialog through DialogUtil.
 * Only on the yes choice does it build the request from the ids held in SuggestedCheckBoxUtil and
 * post it. The ids are therefore read when the user confirms, not when the method is called.
 */
package services;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.goal.model.AddSuggestedGoalModel;

import interfaces.DialogOptionCallBack;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AddSuggestedService extends BaseService {
    /**
     * Passed to DialogUtil as the host for every confirmation dialog.
     */
    private FragmentActivity mContext;
    private final String IDS = "ids";
    /**
     * Filled with the item kind, e.g. 'goals' gives 'Do you want to add selected goals?'.
     */
    private final String DIALOG_MSG = "Do you want to add selected %s?";

    public AddSuggestedService(FragmentActivity context) {
        super(context);
        mContext = context;
    }

    public void performSuggestedOtherIntervention(final String pid, final boolean isLinkWithAWV, final String encounter, final CallBack callBack) {
        shownConformationDialog(String.format(DIALOG_MSG, "interventions"), new DialogConfirmationListener() {
            @Override
            public void performAction() {
                String serviceURL = String.format(Urls.getSuggestedOtherInterventionUrl(), AppData.getUserToken());
                HashMap<String, String> body = new HashMap<>();
                body.put("pid", pid);
                body.put("ids", SuggestedCheckBoxUtil.getIds());
                // Both branches send the encounter; only the linked_with_awv flag differs.
                if (isLinkWithAWV) {
                    body.put("encounter", encounter);
                    body.put("linked_with_awv", "1");

                } else {
                    body.put("encounter", encounter);
                }
                post(serviceURL, body, callBack, GeneralModel.getInstance(), true);
            }
        });
    }

    /**
     * Single-method callback, so callers may pass a lambda, as performAddSuggestedEvents does.
     */
    private interface DialogConfirmationListener {
        void performAction();
    }

    private void shownConformationDialog(String msg, final DialogConfirmationListener confirmationListener) {
        DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int selectedPosition) {
                // Any other choice does nothing, so no request is made and callBack is not called
                // from here.
                if (selectedPosition == DialogUtil.CONFIRM_YES) {
                    confirmationListener.performAction();
                }
            }
        });
    }

    /**
     * The ids go under the IDS constant, and the encounter is always sent.
     */
    public void performAddSuggestedEvents(String pid, String encounter, CallBack callBack) {
        shownConformationDialog(String.format(DIALOG_MSG, "events"), () -> {

            String serviceURL = String.format(Urls.getSuggestedEventUrl(), AppData.getUserToken());
            HashMap<String, String> body = new HashMap<>();
            body.put("pid", pid);
            body.put("encounter", encounter);
            body.put(IDS, SuggestedCheckBoxUtil.getIds());
            post(serviceURL, body, callBack, GeneralModel.getInstance(), true);
        });
    }

    public void performAddSuggestedGoal(final String pid, final String awvEncounter, String encounter, final CallBack callBack) {
        shownConformationDialog(String.format(DIALOG_MSG, "goals"), new DialogConfirmationListener() {
            @Override
            public void performAction() {
                String url = String.format(Urls.addSuggestedGoalUrl(), AppData.getUserToken());
                JSONObject body = new JSONObject();
                try {
                    body.put("pid", pid);
                    JSONArray array = new JSONArray();
                    Gson gson = new Gson();
                    // For each selected id, the first goal in the shared suggestions with the same
                    // id, ignoring case, is serialized to JSON; ids with no match add nothing.
                    for (String tempId : SuggestedCheckBoxUtil.selectedIds) {
                        for (SystemSuggestedGoalsModel.SystemGoals item : SystemSuggestedGoalsModel.getInstance().response.data) {
                            if (tempId.equalsIgnoreCase(item.id)) {
                                try {
                                    array.put(new JSONObject(gson.toJson(item)));
                                    // Stops at the first match; if serialization throws, the error
                                    // is logged and the scan continues for the same id.
                                    break;
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }

                    // Provider-note encounters get their own parameters from EncounterUtil;
                    // otherwise a valid AWV encounter is linked, and with neither, no encounter is
                    // sent.
                    if (EncounterUtil.isFromAddProNote(encounter)) {
                        EncounterUtil.addProviderNoteParam(encounter, body);
                    } else {
                        if (TextUtils.isValidValues(awvEncounter)) {
                            body.put("encounter", awvEncounter);
                            body.put("linked_with_awv", "1");
                        }

                    }
                    // The goals array is sent as a JSON string inside the JSON body, not as a
                    // nested array.
                    body.put("system_goals_info", array.toString());
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Runs even if building the body threw, so whatever fields were set before the
                // exception are posted.
                postWithJson(url, body, callBack, AddSuggestedGoalModel.getInstance(), true);
            }
        });
    }

    public void performAddSuggestedBarriers(final String pid, final String awvEncounter, final CallBack callBack) {
        shownConformationDialog(String.format(DIALOG_MSG, "barriers"), new DialogConfirmationListener() {
            @Override
            public void performAction() {
                String serviceURL = String.format(Urls.getSuggestedBarrierUrl(), AppData.getUserToken());
                HashMap<String, String> body = new HashMap<>();
                body.put("pid", pid);
                // Selected ids go under the key barriers here rather than ids.
                body.put("barriers", SuggestedCheckBoxUtil.getIds());
                // Encounter and the link flag are sent together, and only for a valid AWV
                // encounter.
                if (TextUtils.isValidValues(awvEncounter)) {
                    body.put("encounter", awvEncounter);
                    body.put("linked_with_awv", "1");
                }
                post(serviceURL, body, callBack, GeneralModel.getInstance(), true);
            }
        });
    }
}
