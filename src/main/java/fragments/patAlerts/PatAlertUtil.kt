/*
 * Runs the patient alert network work through one shared instance: loading the alert list,
 * changing an alert's status, saving an alert, loading form metadata and creating types or alert
 * names. Each request goes through BaseService with its callback named by string, and each
 * callback copies the parsed response into a model singleton before notifying a listener.
 * Listeners fire once: the list, update, add and add-type requests share one slot, so a new
 * request replaces any listener still waiting, while metadata loading has its own slot. addType
 * merges a newly created item into the cached metadata, so forms can show it without reloading.
 */
package fragments.patAlerts

import androidx.fragment.app.FragmentActivity

import fragments.encounter.providerNote.smartPhrase.models.SmartPhrase
import fragments.patAlerts.models.PatAddAlertTypeModel
import fragments.patAlerts.models.PatAlert
import fragments.patAlerts.models.PatAlertMetaModel
import fragments.patAlerts.models.PatAlertModel

import models.GeneralModel
import models.PatientSummaryModel

import talleVia.interfaces.OnLoadDataListener

import org.json.JSONObject

import services.BaseService
import services.CallBack

import util.utilities.AppData
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.Urls
import util.utilities.volley.ServiceUtil

class PatAlertUtil private constructor() {
    var isLoadPending = false

    /**
     * Shared by loadList, updateAlert, performAdd and performAddType; it is set when a request
     * starts and cleared after it fires once.
     */
    private var mLoadListener: OnLoadDataListener? = null
    private var mLoadMetaListener: OnLoadDataListener? = null

    private var probPhrases: HashMap<String, ArrayList<SmartPhrase>>? = null

    /**
     * With forceLoad false and valid cached alerts, the listener fires synchronously and no
     * request is made; otherwise the list is fetched and the listener fires from patAlertCallBack.
     */
    fun loadList(activity: FragmentActivity?, progress: Boolean, forceLoad: Boolean,
                 listener: OnLoadDataListener?) {
        mLoadListener = listener
        if (PatAlertModel.getInstance().isValidData() && !forceLoad) {
            invokeListener()
        } else {
            val url = String.format(Urls.getPatAlertUrl(), AppData.getUserToken(), AppData.getInstance().getPatPid())
            val service = BaseService(activity)
            // The callback is found by this method-name string, so renaming patAlertCallBack
            // breaks the response path.
            service.get(url, CallBack(this, "patAlertCallBack"), PatAlertModel.getInstance(), progress)
        }
    }

    /**
     * Clears the slot after notifying, so each request notifies at most once; with no listener
     * set, this does nothing.
     */
    private fun invokeListener() {
        if (mLoadListener != null) {
            mLoadListener!!.onLoadSuccess()
            mLoadListener = null
        }
    }

    private fun invokeMetaListener() {
        if (mLoadMetaListener != null) {
            mLoadMetaListener!!.onLoadSuccess()
            mLoadMetaListener = null
        }
    }

    /**
     * If the parsed list is not valid, the listener is not notified and stays set until another
     * request replaces it.
     */
    fun patAlertCallBack(callie: Any?, model: Any?) {
        PatAlertModel.getInstance().setList(model as PatAlertModel)
        if (PatAlertModel.getInstance().isValidData) {
            invokeListener()
        }
    }

    fun updateAlert(act: FragmentActivity?, active: Boolean, id: String?, listener: OnLoadDataListener) {
        if (act != null) {
            mLoadListener = listener
            val url = String.format(Urls.getDelPatAlertUrl(), AppData.getUserToken())
            val dataObj = JSONObject()
            dataObj.put("id", id)
            // The request carries the alert id, the active flag in the string form TextUtils
            // gives, and the current patient pid; the reply replaces the cached alert list.
            dataObj.put("status", TextUtils.getStrForBool(active))
            dataObj.put("pid", AppData.getInstance().patPid)
            val service = BaseService(act)
            service.postWithJson(url, dataObj, CallBack(this, "updateAlertCallBack"), PatAlertModel.getInstance(), true)
        }
    }

    fun updateAlertCallBack(callie: Any?, model: Any?) {
        PatAlertModel.getInstance().setList(model as PatAlertModel)
        if (PatAlertModel.getInstance().isValidData) {
            invokeListener()
        }
    }

    fun performAdd(act: FragmentActivity?, itemData: PatAlert?, listener: OnLoadDataListener) {
        if (act != null) {
            mLoadListener = listener
            val url = String.format(Urls.getAddPatAlertUrl(), AppData.getUserToken())
            val dataObj = JSONObject()
            // A null itemData still sends a request holding only pid; id is added only when it is
            // valid text.
            if (itemData != null) {
                dataObj.put("type_id", itemData.type_id)
                dataObj.put("alert_id", itemData.alert_id)
                dataObj.put("priority_id", itemData.priority_id)
                dataObj.put("comments", itemData.comments)

                if (TextUtils.isTextValid(itemData.id)) {
                    dataObj.put("id", itemData.id)
                }
            }
            dataObj.put("pid", AppData.getInstance().patPid)
            val service = BaseService(act)
            service.postWithJson(url, dataObj, CallBack(this, "addItemCallBack"), GeneralModel.getInstance(), true)
        }
    }

    fun addItemCallBack(callie: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        // Unlike the other callbacks, this one notifies without checking the response.
        invokeListener()
    }

    fun loadFormData(activity: FragmentActivity?, listener: OnLoadDataListener?) {
        if (activity != null) {
            mLoadMetaListener = listener
            // Metadata is fetched only while the cache is not valid; once it is valid, later calls
            // notify from the cache at once.
            if (!PatAlertMetaModel.getInstance().isValidData) {
                val url = String.format(Urls.getPatAlertMetaUrl(), AppData.getUserToken())
                val service = BaseService(activity)
                service.get(url, CallBack(this, "alertMetaCallBack"), PatAlertMetaModel.getInstance(), false)
            } else {
                invokeMetaListener()
            }

        }

    }

    fun alertMetaCallBack(callie: Any?, model: Any?) {
        PatAlertMetaModel.getInstance().setList(model as PatAlertMetaModel)
        invokeMetaListener()
    }

    fun performAddType(act: FragmentActivity?, forType: Boolean, name: String?, typeId: String, listener: OnLoadDataListener) {
        if (act != null) {
            mLoadListener = listener
            val url = String.format(Urls.getPatAlertTypeUrl(), AppData.getUserToken())
            val dataObj = JSONObject()

            dataObj.put("name", name)
            // forType true sends name with flag "type"; false sends name, type_id and flag
            // "alert". For example, typeId "5" gives type_id "5" with flag "alert".
            if (!forType) {
                dataObj.put("type_id", typeId)
            }
            dataObj.put("flag", if (forType) "type" else "alert")
            dataObj.put("pid", AppData.getInstance().patPid)

            val service = BaseService(act)
            service.postWithJson(url, dataObj, CallBack(this, "addTypeCallBack"), PatAddAlertTypeModel.getInstance(), true)
        }
    }

    fun addTypeCallBack(callie: Any?, model: Any?) {
        PatAddAlertTypeModel.getInstance().setList(model as PatAddAlertTypeModel)
        // Success is judged by the response code, not by data validity; on a failing code the
        // listener is left waiting.
        if (ServiceUtil.isValidCode(PatAddAlertTypeModel.getInstance().response.code)) {
            invokeListener()
        }
    }

    /**
     * Must follow a successful addTypeCallBack, since it copies the created item from
     * PatAddAlertTypeModel; it does nothing if the metadata is not loaded.
     */
    fun addType(forType: Boolean, typeId: String) {
        if (PatAlertMetaModel.getInstance().isValidData) {
            if (PatAlertMetaModel.getInstance().response.data.alertTypes == null) {
                PatAlertMetaModel.getInstance().response.data.alertTypes = ArrayList()
            }
            if (forType) {
                PatAlertMetaModel.getInstance().response.data.alertTypes.add(PatAddAlertTypeModel.getInstance().response.data)
            } else {
                val list = PatAlertMetaModel.getInstance().response.data.alertTypes
                // Adds the new alert to every type whose id equals typeId; with no match, nothing
                // is added.
                for (model in list) {
                    if (typeId == model.id) {
                        if (model.typeAlerts == null) {
                            model.typeAlerts = ArrayList()
                        }
                        model.typeAlerts.add(PatAddAlertTypeModel.getInstance().typeAlert)
                    }
                }
            }
        }
    }

    fun showSummaryAlert(activity: FragmentActivity?) {
        try {
            if (AppData.getInstance().isPatAlertPending) {
                // The pending flag is cleared before the checks, so a null activity or invalid
                // alerts still use up this one chance to show the dialog.
                AppData.getInstance().isPatAlertPending = false
                if (activity != null && PatientSummaryModel.getInstance().isValidPatAlerts) {
                    PatAlertDialogFragment.newInstance().show(activity.supportFragmentManager, PatAlertDialogFragment::class.java.name)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    companion object {
        @JvmField
        var ALERT_ACTION = "ALERT_ACTION"
        @JvmField
        var ALERT_ADD_ACTION = "ALERT_ADD_ACTION"

        @JvmStatic
        val instance = PatAlertUtil()
    }
}
