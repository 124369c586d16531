/*
 * Holds option lists parsed from a settings response, each a list of MetaKeyTitle entries keyed by
 * its JSON name, and shares one copy through a companion-held instance. Callers store a parsed
 * model with setList. Every validity check then reads that shared copy, first confirming through
 * isValidData that response and data exist, and only then handing one list to
 * ListUtil.isValidArrayList.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName
import fragments.CCM.PlanWizard.models.MetaKeyTitle
import models.BaseModel
import util.utilities.listAdapterUtil.ListUtil

class WWellnessSettingsModel : BaseModel() {
    companion object {
        /**
         * Created lazily by getInstance and overwritten by setList, so the model last stored there
         * is what every check reads.
         */
        private var instance: WWellnessSettingsModel? = null
        fun getInstance(): WWellnessSettingsModel {
            if (instance == null) {
                instance = WWellnessSettingsModel()
            }
            return instance!!
        }
    }

    var response: Response? = null

    // Replaces the shared instance with the given model
    fun setList(obj: WWellnessSettingsModel) {
        instance = obj
    }

    /**
     * Guards the !! dereferences in every list check below: each calls this first, and && stops
     * before touching data when it returns false.
     */
    fun isValidData(): Boolean {
        return getInstance().response != null && getInstance().response!!.data != null
    }

    /**
     * Like the checks that follow, this reads getInstance() rather than this, so it reflects the
     * model last passed to setList, or a fresh one with a null response (and so false) if none
     * was.
     */
    fun isValidBirthContData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.birthControlLst)) {
            true
        } else false
    }

    fun isValidMensFlowData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.mensFlowLst)) {
            true
        } else false
    }

    fun isValidMensFreqData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.mensFreqLst)) {
            true
        } else false
    }

    fun isValidBreastSideData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.breastSideLst)) {
            true
        } else false
    }

    fun isValidMenoTypeData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.menopTypeLst)) {
            true
        } else false
    }

    fun isValidHrtTypeData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.hrtLst)) {
            true
        } else false
    }

    fun isValidNutDietData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.nutDietLst)) {
            true
        } else false
    }

    fun isValidContrainData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.contrainLst)) {
            true
        } else false
    }

    fun isValidActLevelData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.actLevelLst)) {
            true
        } else false
    }

    fun isValidExcFreqData(): Boolean {
        return if (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.excFreqLst)) {
            true
        } else false
    }

    /**
     * Only data is read by the checks in this class; msg and code are carried as parsed.
     */
    class Response {
        var data: Data? = null
        var msg: String? = null
        var code: String? = null
    }

    class Data {
        @SerializedName("birth_control")
        var birthControlLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("menses_frequency")
        var mensFreqLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("breast_sides")
        var breastSideLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("menses_flow")
        var mensFlowLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("menopause_type")
        var menopTypeLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("hormone_replacement_type")
        var hrtLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("activity_level")
        var actLevelLst: ArrayList<MetaKeyTitle> = ArrayList()

        /**
         * Read from the "exercise" key and checked by isValidExcFreqData.
         */
        @SerializedName("exercise")
        var excFreqLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("nutrition_diet")
        var nutDietLst: ArrayList<MetaKeyTitle> = ArrayList()

        @SerializedName("calcium_supplement")
        var calSuppLst: ArrayList<MetaKeyTitle> = ArrayList()

        /**
         * Read from the "contraindication" key and checked by isValidContrainData.
         */
        @SerializedName("contraindication")
        var contrainLst: ArrayList<MetaKeyTitle> = ArrayList()
    }
}
