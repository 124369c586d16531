/*
 * Singleton that fetches, adds and deletes smart phrases through BaseService and tracks which
 * phrases are attached to which problem. Each request stores the caller's listener in the single
 * mLoadListener slot, and the response reaches the method named in its CallBack; that method runs
 * the listener only if the response passes its validity check. A second request before the first
 * response replaces the first caller's listener. probPhrases maps a problem code to its attached
 * phrases: addPhrase keeps it in step with each phrase's isChecked, and getSmartPhrase appends the
 * attached text to an assessment.
 */
package fragments.encounter.providerNote.smartPhrase

import androidx.fragment.app.FragmentActivity
import fragments.CCM.problems.models.ProblemData
import fragments.encounter.providerNote.smartPhrase.models.SmartPhrase
import fragments.encounter.providerNote.smartPhrase.models.SmartPhraseModel
import models.GeneralModel
import talleVia.interfaces.OnLoadDataListener
import org.json.JSONObject
import services.BaseService
import services.CallBack
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.TextUtils
import util.utilities.Urls
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.volley.ServiceUtil

class SmartPhraseUtil private constructor() {

    private var mLoadListener: OnLoadDataListener? = null

    // phrases attached to each problem, keyed by problem code
    private var probPhrases: HashMap<String, ArrayList<SmartPhrase>>? = null

    /**
     * The network is skipped only when the model is valid and forceLoad is false.
     */
    fun loadPhrases(activity: FragmentActivity?, progress: Boolean, forceLoad: Boolean, listener: OnLoadDataListener?) {
        mLoadListener = listener

        if (SmartPhraseModel.getInstance().isValidData && !forceLoad) {
            invokeListener()
        } else {
            val url = String.format(Urls.getPhraseList(), AppData.getUserToken())
            BaseService(activity).get(url, CallBack(this, "smartPhraseCallBack"),
                    SmartPhraseModel.getInstance(), progress)
        }
    }

    private fun invokeListener() {
        // Dropped before it runs, so a load that the listener starts (the list's refetch after an
        // add) keeps its own listener.
        val listener = mLoadListener
        mLoadListener = null
        listener?.onLoadSuccess()
    }

    @Suppress("unused")
    fun smartPhraseCallBack(callie: Any?, modal: Any?) {
        // The response is stored into the singleton model before the check; an invalid result
        // leaves the listener pending until a later request replaces it.
        SmartPhraseModel.getInstance().setList(modal as SmartPhraseModel?)
        if (SmartPhraseModel.getInstance().isValidData) {
            invokeListener()
        }

    }

    /**
     * Ids are compared ignoring case; a code with no entry gives false.
     */
    fun probContainPhrase(code: String, itemData: SmartPhrase): Boolean {
        initMap()
        val list = probPhrases?.get(code)
        if (list != null && ListUtil.isValidList(list)) {
            for (item in list) {
                if (TextUtils.areTwoStrEqIgnore(itemData.id, item.id)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Syncs the map with itemData.isChecked: unchecking an attached phrase strips its text from
     * the assessment and drops the entry, while checking an unattached one adds it, creating the
     * code's list if absent. A checked, attached phrase or an unchecked, unattached one changes
     * nothing.
     */
    fun addPhrase(probelm: ProblemData, itemData: SmartPhrase) {
        initMap()

        val code = probelm.code
        if (probContainPhrase(code, itemData) && !itemData.isChecked) {

            val list = probPhrases?.get(probelm.code)
            if (ListUtil.isValidList(list)) {
                val result = list?.firstOrNull {
                    TextUtils.areTwoStrEqIgnore(itemData.id, it.id)
                }
                result?.let {
                    // Removes every occurrence of the phrase text, then collapses the TWO_LINE gap
                    // it leaves into a single NEW_LINE.
                    probelm.assessment = probelm.assessment.replace(itemData.phraseText, "")
                    probelm.assessment = probelm.assessment.replace(Constants.TWO_LINE, Constants.NEW_LINE)
                    list?.remove(result)
                }
            }
        }

        if (!probContainPhrase(probelm.code, itemData) && itemData.isChecked) {
            val list = probPhrases?.get(probelm.code) ?: ArrayList()
            list.add(itemData)
            probPhrases?.put(probelm.code, list)
        }
    }

    private fun initMap() {
        if (probPhrases == null) {
            probPhrases = HashMap()
        }
    }

    fun getSmartPhrase(problem: ProblemData): String {
        var text = problem.assessment
        // Expects probPhrases to have been created by an earlier probContainPhrase or addPhrase
        // call.
        if (probPhrases!!.containsKey(problem.code)) {
            val list = probPhrases?.get(problem.code)
            if (ListUtil.isValidList(list)) {
                for (item in list!!) {
                    // A phrase already in the text is not added again, so repeat calls do not
                    // duplicate it: assessment X with attached P gives X, P, NEW_LINE.
                    if (!text.contains(item.phraseText)) {
                        text += "${item.phraseText}${Constants.NEW_LINE}"
                    }
                }
            }

        }
        return text
    }

    /**
     * Sends only the id; the listener runs when ServiceUtil.isGeneralCodeValid accepts the
     * response.
     */
    fun performDelete(act: FragmentActivity?, id: String?, listener: OnLoadDataListener) {
        mLoadListener = listener
        val url = String.format(Urls.getPhraseDelete(), AppData.getUserToken())
        val json = JSONObject()
        json.put("id", id)
        BaseService(act).postWithJson(url, json, CallBack(this, "smartPhraseDelCallBack"),
                GeneralModel.getInstance(), true)
    }

    @Suppress("unused")
    fun smartPhraseDelCallBack(callie: Any?, modal: Any?) {
        GeneralModel.getInstance().setList(modal as GeneralModel?)
        if (ServiceUtil.isGeneralCodeValid()) {
            invokeListener()
        }
    }

    fun performAdd(act: FragmentActivity?, smartPhrase: SmartPhrase?, listener: OnLoadDataListener) {
        mLoadListener = listener
        val url = String.format(Urls.getSmartPhraseAdd(), AppData.getUserToken())
        val json = JSONObject()
        smartPhrase?.let {
            json.put("title", smartPhrase.title)
            json.put("keywords", smartPhrase.keywords)
            json.put("phrase_text", smartPhrase.phraseText)
            // The id is sent only when TextUtils.isTextValid accepts it, so a phrase without one
            // goes with no id field; user_id and practice_id are sent even for a null phrase.
            if (TextUtils.isTextValid(smartPhrase.id)) {
                json.put("id", smartPhrase.id)
            }
        }
        json.put("user_id", AppData.getUserId())
        json.put("practice_id", AppData.getInstance().practiceId)

        BaseService(act).postWithJson(url, json, CallBack(this, "smartPhraseAddCallBack"),
                GeneralModel.getInstance(), true)
    }

    @Suppress("unused")
    fun smartPhraseAddCallBack(callie: Any?, modal: Any?) {
        GeneralModel.getInstance().setList(modal as GeneralModel?)
        if (ServiceUtil.isGeneralCodeValid()) {
            invokeListener()
        }
    }

    companion object {
        /**
         * Created eagerly, so every caller shares one listener slot and one problem map.
         */
        private val instance = SmartPhraseUtil()

        @JvmStatic
        fun getInstance(): SmartPhraseUtil {
            return instance
        }
    }

}
