/*
 * Fetches and saves the user's menu preferences by formatting the user token into URL templates
 * from Urls and handing them to BaseService's get or postWithJson, along with a model singleton
 * that receives the response and the caller's callback.
 */
package fragments.Settings.LeftMenuOptions

import androidx.fragment.app.FragmentActivity

import models.GeneralModel

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.AppData
import util.utilities.Urls

class LeftMenuService(act: FragmentActivity) :
    BaseService(act) {

    val activity: FragmentActivity = act

    companion object {
        @JvmStatic
        val instance: LeftMenuService
            get() = LeftMenuService(FragmentActivity())
    }

    fun getMenuList(callBack: CallBack?, progress: Boolean) {
        val url = String.format(
            Urls.getMenuPreferenceUrl(), AppData.getUserToken()
        )
        get(url, callBack, LeftMenuOptionListModel.getInstance(), progress)
    }

    fun saveMenuPreference(params: JSONObject?, callBack: CallBack?, progress: Boolean) {
        val url = String.format(
            Urls.saveMenuPreferenceUrl(), AppData.getUserToken()
        )
        postWithJson(url, params, callBack, GeneralModel.getInstance(), progress)
    }

}
