/*
 * Loads and edits care-team entries through the inherited get and post helpers, and offers two
 * static lookups over data already held in model singletons. Read calls format the token into the
 * URL; the two care-team list calls also add the selected practice id, pid and caseId. Write calls
 * send form maps and bind the reply to GeneralModel. makePrimaryCareTeam is the one write that
 * sends the token in the body instead of the URL. The static helpers make no requests; they only
 * scan what CareTeamModel and UserRole currently hold.
 */
package services;

import android.app.Activity;

import fragments.Request.PendingCareTeamModel;

import java.util.ArrayList;
import java.util.HashMap;

import models.CareTeamModel;
import models.GeneralModel;
import models.UserRole;

import util.utilities.AppData;
import util.utilities.Urls;

public class CareTeamService extends BaseService {

    public CareTeamService(Activity context) {
        super(context);
    }

    /**
     * With no selected practice, the practice placeholder gets an empty string. The remaining
     * placeholders are filled in the order token, practiceId, pid, caseId.
     */
    public void getCareTeam(String pid, String caseId, CallBack callBack, boolean isShowProgress) {
        String practiceId = AppData.getInstance().getSelectedPractice() != null ?
                AppData.getInstance().getSelectedPractice().id : "";
        String url = String.format(Urls.careTeamUrl(), AppData.getUserToken(), practiceId, pid, caseId);
        get(url, callBack, CareTeamModel.getInstance(), isShowProgress);
    }

    /**
     * Same parameters and practice fallback as getCareTeam; only the URL template differs.
     */
    public void getGlobalCareTeam(String pid, String caseId, CallBack callBack, boolean isShowProgress) {
        String practiceId = AppData.getInstance().getSelectedPractice() != null ?
                AppData.getInstance().getSelectedPractice().id : "";
        String url = String.format(Urls.getGlobalCareTeam(), AppData.getUserToken(), practiceId, pid, caseId);
        get(url, callBack, CareTeamModel.getInstance(), isShowProgress);
    }

    public void getCareTeamPendingRequest(CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.careTeamPendingRequestUrl(), AppData.getUserToken());
        get(url, callBack, PendingCareTeamModel.getInstance(), isShowProgress);
    }

    /**
     * The six values are posted as form fields under snake-case keys (role_id, user_id, case_id
     * and so on); the token goes only in the URL.
     */
    public void addCareTeam(
            String id, String userId, String pid, String roleId, String active, String caseId,
            CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.addCareTeamUrl(), AppData.getUserToken());
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pid", pid);
        paramsMap.put("id", id);
        paramsMap.put("role_id", roleId);
        paramsMap.put("user_id", userId);
        paramsMap.put("case_id", caseId);
        paramsMap.put("active", active);
        post(url, paramsMap, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * Sends only the entry id; deactivateCareTeam builds the same body and differs only in its
     * URL.
     */
    public void activeCareTeam(String id, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.careTeamActivateUrl(), AppData.getUserToken());
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        post(url, paramsMap, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void deactivateCareTeam(String id, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.careTeamDeactivateUrl(), AppData.getUserToken());
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        post(url, paramsMap, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * The token goes in the form body, and the URL is used as it comes, with no formatting.
     */
    public void makePrimaryCareTeam(String pid, String userId, CallBack callBack, boolean isShowProgress) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", AppData.getUserToken());
        paramsMap.put("pid", pid);
        paramsMap.put("user_id", userId);
        post(Urls.makePrimaryStatusUrl(), paramsMap, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void deleteCareTeam(String care_id, CallBack callback, boolean isShowProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", care_id);
        String url = String.format(Urls.careTeamDeleteUrl(), AppData.getUserToken());
        post(url, params, callback, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * Returns matches only when roleTitle is "Doctor" or "Nurse" in any letter case; any other
     * title returns an empty list without scanning. An entry matches when its roleTitle equals the
     * argument ignoring case, so "nurse" keeps entries titled "Nurse" or "NURSE". roleTitle must
     * be non-null, and CareTeamModel must already hold a response with data, or the call throws.
     * The list is new, but it holds the same entry objects as the model.
     */
    public static ArrayList<CareTeamModel.CareTeam> filterCareTeam(String roleTitle) {
        ArrayList<CareTeamModel.CareTeam> careTeams = new ArrayList<>();
        if (roleTitle.equalsIgnoreCase("Doctor")) {
            for (CareTeamModel.CareTeam forCareTeam : CareTeamModel.getInstance().response.data) {
                if (roleTitle.equalsIgnoreCase(forCareTeam.roleTitle))
                    careTeams.add(forCareTeam);
            }
        } else if (roleTitle.equalsIgnoreCase("Nurse")) {
            for (CareTeamModel.CareTeam forCareTeam : CareTeamModel.getInstance().response.data) {
                if (roleTitle.equalsIgnoreCase(forCareTeam.roleTitle))
                    careTeams.add(forCareTeam);
            }
        }
        return careTeams;
    }

    /**
     * Returns the id of the first role whose title equals roleTitle ignoring case, or an empty
     * string when no role matches. UserRole must already hold a response with data.
     */
    public static String findRoleId(String roleTitle) {
        for (UserRole.CareTeamRole careTeamRole : UserRole.getInstance().response.data) {
            if(careTeamRole.title.equalsIgnoreCase(roleTitle)) {
                return careTeamRole.id;
            }
        }
        return "";
    }
}
