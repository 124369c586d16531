/*
 * Fetches the organization list into the shared PccOrgDataModel and posts logout requests,
 * formatting the user token into the URL for both. A single mLoadListener slot holds the listener
 * from the most recent loadList or performLogout call, and invokeListener hands it over once. When
 * cached data is valid and forceLoad is false, loadList skips the network and calls the listener
 * straight away.
 */
package fragments.pcc

import androidx.fragment.app.FragmentActivity

import fragments.pcc.models.PccOrgDataModel

import models.GeneralModel

import talleVia.interfaces.OnLoadDataListener

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.AppData
import util.utilities.Urls

class PccUtil private constructor() {

    private var mLoadListener: OnLoadDataListener? = null

    fun loadList(activity: FragmentActivity?, progress: Boolean, forceLoad: Boolean, listener: OnLoadDataListener?) {
        mLoadListener = listener
        if (!PccOrgDataModel.getInstance().isValidData || forceLoad) {
            var url = Urls.pccOrgListUrl();
            url = String.format(url, AppData.getUserToken());
            // The callback names pccListCallBack as a string, so the method name and this string
            // have to change together.
            BaseService(activity)
                    .get(url, CallBack(this, "pccListCallBack"), PccOrgDataModel.getInstance(), progress);
        } else {
            invokeListener();
        }
    }

    fun pccListCallBack(callie: Any?, model: Any?) {
        PccOrgDataModel.getInstance().setList(model as PccOrgDataModel?)
        // The listener runs only when the returned list is valid; otherwise it stays stored until
        // a later call replaces it.
        if (PccOrgDataModel.getInstance().isValidData) {
            invokeListener();
        }
    }

    private fun invokeListener() {
        // Cleared before the call, so a listener that starts the next load keeps that load's listener.
        val listener = mLoadListener
        mLoadListener = null
        listener?.onLoadSuccess()
    }

    fun performLogout(act: FragmentActivity?, accessToken: String?, listener: OnLoadDataListener) {
        var url = Urls.pccLogoutUrl()
        url = String.format(url, AppData.getUserToken())
        mLoadListener = listener
        val json = JSONObject()
        json.put("access_token", accessToken)
        BaseService(act).postWithJson(url, json, CallBack(this, "pccLogoutCallBack"), GeneralModel.getInstance(), true)
    }

    fun pccLogoutCallBack(callie: Any?, model: Any?) {
        // Logout notifies the listener whatever the response, and callers read the outcome from
        // the shared general model.
        GeneralModel.getInstance().setList(model as GeneralModel?);
        invokeListener();
    }

    companion object {

        val PCC_TITLE = "PointClickCare"
        val PCC_ORG_TITLE = "Organizations"

        @JvmStatic
        val instance = PccUtil()
    }

}
