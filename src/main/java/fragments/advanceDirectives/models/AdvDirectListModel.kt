/*
 * Keeps one shared AdvDirectListModel, created lazily by getInstance, whose response holds advance
 * directive records read from the "data" key. setList replaces that shared object, and isValidData
 * reports whether its response exists and its list passes ListUtil.isValidArrayList.
 */
package fragments.advanceDirectives.models

import androidx.lifecycle.ViewModel

import com.google.gson.annotations.SerializedName

import util.utilities.listAdapterUtil.ListUtil

class AdvDirectListModel : ViewModel() {

    class Response{
        var code : String? = null
        var msg : String? = null

        @SerializedName("data")
        var dataList : ArrayList<AdvanceDirective> = ArrayList()
    }

    var response : Response? = null

    companion object{

        private var instance: AdvDirectListModel? = null

        fun getInstance(): AdvDirectListModel {
            if (instance == null){
                instance = AdvDirectListModel()
            }
            return instance!!
        }
    }

    fun setList(obj: AdvDirectListModel){
        instance = obj
    }

    fun isValidData(): Boolean{
        // Reads the shared instance rather than this one, so the result reflects whatever setList
        // last installed.
        if(getInstance().response!= null){
            val response = getInstance().response!!
            if(ListUtil.isValidArrayList(response.dataList)){
                return true
            }
        }
        return false
    }

}
