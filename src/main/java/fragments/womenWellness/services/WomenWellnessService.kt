/*
 * Builds token-authenticated endpoint URLs for women's wellness data and hands each request to the
 * inherited BaseService helpers, along with a model singleton, the caller's callback and a
 * progress flag. The list and settings reads go through get, while add and delete send a JSON body
 * through postWithJson.
 */
package fragments.womenWellness.services

import androidx.fragment.app.FragmentActivity

import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.models.WWellnessSettingsModel

import models.GeneralModel

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.Urls

class WomenWellnessService(mAct: FragmentActivity) : BaseService(mAct) {

    fun getWellnessList(pid: String, callBack: CallBack, progress: Boolean) {
        // String.format fills the template's placeholders in order, user token first and then pid,
        // so the URL template must expect them in that order.
        val url = String.format(Urls.getWellnessListUrl(), getUserToken(), pid)
        get(url, callBack, WWellnessListModel.getInstance(), progress)
    }

    fun addWWellness(params: JSONObject, callBack: CallBack, progress: Boolean) {
        val url = String.format(Urls.addWellnessUrl(), getUserToken())
        // Add and delete both pass GeneralModel as the response model.
        postWithJson(url, params, callBack, GeneralModel.getInstance(), progress)
    }

    fun delWWellness(params: JSONObject, callBack: CallBack, progress: Boolean) {
        val url = String.format(Urls.delWWellnessUrl(), getUserToken())
        postWithJson(url, params, callBack, GeneralModel.getInstance(), progress)
    }

    fun loadSettings(callBack: CallBack, progress: Boolean) {
        val url = String.format(Urls.wellnessSettingUrl(), getUserToken())
        get(url, callBack, WWellnessSettingsModel.getInstance(), progress)
    }
}
