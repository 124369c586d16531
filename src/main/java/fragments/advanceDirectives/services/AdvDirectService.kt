/*
 * Builds patient-specific advance-directive request URLs and passes them to the BaseService
 * request helpers. Each method fills a template from Urls with the user token and then the pid. It
 * sends a GET, or a JSON POST for saving. The response is handed to the given model singleton and
 * callBack, and the progress flag is passed through unchanged.
 */
package fragments.advanceDirectives.services

import androidx.fragment.app.FragmentActivity

import fragments.advanceDirectives.models.AdvDirectListModel
import fragments.advanceDirectives.models.AdvDirectSettingsModel

import models.GeneralModel

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.Urls

class AdvDirectService(mAct: FragmentActivity) : BaseService(mAct) {

    fun loadSettings(pid: String, callBack: CallBack, progress: Boolean) {
        val codeStatusSettingUrl = Urls.codeStatusSettingUrl()
        // String.format fills the template's placeholders in argument order, so the template must
        // expect the token before the pid.
        val finalUrl = String.format(codeStatusSettingUrl, getUserToken(), pid)
        get(finalUrl, callBack, AdvDirectSettingsModel.getInstance(), progress)
    }

    fun getAdvDirectList(pid: String, callBack: CallBack, progress: Boolean) {
        val codeStatusListUrl = Urls.codeStatusListUrl()
        val finalUrl = String.format(codeStatusListUrl, getUserToken(), pid)
        get(finalUrl, callBack, AdvDirectListModel.getInstance(), progress)
    }

    fun saveAdvDirective(params: JSONObject, pid: String, callBack: CallBack, progress: Boolean) {
        val addAdvDirectUrl = Urls.addAdvDirectUrl()
        val finalUrl = String.format(addAdvDirectUrl, getUserToken(), pid)
        // Only the save call posts a JSON body; the other three carry all their data in the URL.
        postWithJson(finalUrl, params, callBack, GeneralModel.getInstance(), progress)
    }

    fun deleteAdvDirect(pid: String, id: String, callBack: CallBack, progress: Boolean) {
        val delAdvDirectUrl = Urls.delAdvDirectUrl()
        // Deletion is sent as a GET, with the record id filling a third placeholder after the
        // token and pid.
        val finalUrl = String.format(delAdvDirectUrl, getUserToken(), pid, id)
        get(finalUrl, callBack, GeneralModel.getInstance(), progress)
    }
}
