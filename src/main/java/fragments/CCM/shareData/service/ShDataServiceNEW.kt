/*
 * Builds share-data request URLs and passes them to the inherited get and postWithJson helpers.
 * Each method reads a URL template from Urls and fills it with the current user token: the list
 * query also adds the patient id and the status. The caller's CallBack, response model and
 * progress flag are forwarded as given. Any exception raised while building or sending the request
 * is logged and not rethrown, so the caller gets no callback in that case.
 */
package fragments.CCM.shareData.service

import android.app.Activity

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.AppData
import util.utilities.Logger
import util.utilities.Urls
import util.utilities.enumUtil.ShareDataStatusEnum

class ShDataServiceNEW(act: Activity?) : BaseService(act) {

    fun getProcessList(shareDataStatusEnum: ShareDataStatusEnum, pid: String?,
                       callback: CallBack?, responseModel: Any?,
                       progress: Boolean) {

        try {
            val url = Urls.getShareDataBatchListUrl()
            // Placeholders are filled in order: token, then pid, then the enum's toString text.
            // The template's placeholders must follow that order. A null pid is written into the
            // URL as the text "null".
            val serviceUrl = String.format(url,
                    AppData.getUserToken(),
                    pid,
                    shareDataStatusEnum.toString())
            get(serviceUrl, callback, responseModel, progress)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    fun processShareData(params: JSONObject?, callback: CallBack?, responseModel: Any?, progress: Boolean) {
        try {
            val url = Urls.getPrepareDataUrl()
            val serviceUrl = String.format(url, AppData.getUserToken())
            postWithJson(serviceUrl, params, callback, responseModel, progress)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    fun sendShDataAsMsg(params: JSONObject?, callback: CallBack?, responseModel: Any?, progress: Boolean) {
        try {
            val url = Urls.sendMsgFShDataUrl()
            val serviceUrl = String.format(url, AppData.getUserToken())
            postWithJson(serviceUrl, params, callback, responseModel, progress)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

}
