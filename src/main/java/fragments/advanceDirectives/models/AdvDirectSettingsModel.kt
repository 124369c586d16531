/*
 * Keeps one shared settings object holding the status options (key and title pairs read from
 * "status_options") and turns a status key into its display title. getInstance creates it lazily
 * and setList replaces it. Every check and lookup reads the shared object, so a parsed response
 * must be installed through setList before getStatusTitleByKey can return anything but an empty
 * string.
 */
package fragments.advanceDirectives.models

import com.google.gson.annotations.SerializedName

import fragments.CCM.PlanWizard.models.MetaKeyTitle

import models.BaseModel

import util.utilities.listAdapterUtil.ListUtil

class AdvDirectSettingsModel: BaseModel() {

    class Response{
        var data: Data? = null
        var code: String? = null
        var msg: String? = null
    }

    class Data{
        @SerializedName("status_options")
        var statusOpts = ArrayList<MetaKeyTitle>()
    }

    var response : Response? = null

    companion object{

        private var instance: AdvDirectSettingsModel? = null

        fun getInstance(): AdvDirectSettingsModel {
            if (instance == null){
                instance = AdvDirectSettingsModel()
            }
            return instance!!
        }

    }

    fun setList(obj: AdvDirectSettingsModel){
        instance = obj
    }

    fun isValidData(): Boolean{
        return getInstance().response!= null && getInstance().response!= null
    }

    fun isValidStatusOpts(): Boolean{
        if(isValidData()){
            val response = getInstance().response!!
            val data = response.data!!
            if(ListUtil.isValidArrayList(data.statusOpts)){
                return true
            }
        }
        return false
    }

    /**
     * Returns the title of the first option whose key equals the given key; no valid options or no
     * match gives an empty string.
     */
    fun getStatusTitleByKey(key: String?): String{
        if(isValidStatusOpts()){
            val response = getInstance().response!!
            val data = response.data!!
            val title = data.statusOpts.find { it.key == key }
            if(title != null){
                return title.title
            }
        }
        return ""
    }

}
