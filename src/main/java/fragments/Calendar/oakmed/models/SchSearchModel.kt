/*
 * Keeps one shared scheduler search selection: chosen locations and providers, assign-to lists,
 * and a map of which sections are open. addLoc and addPro add an entry only when no existing id
 * matches ignoring case. setLastState bulk-copies the saved selections from SchedulerStateModel
 * without that check. getSelectedIds then joins provider ids or location locIds for a request.
 * Open-section flags are kept apart from the lists, so onClearData leaves them; only clearOpenList
 * or onResetSearch removes them.
 */
package fragments.Calendar.oakmed.models

import fragments.Calendar.models.LocationData
import fragments.Calendar.models.SchedulerStateModel
import models.Provider
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class SchSearchModel private constructor() {
    @JvmField
    var locations: ArrayList<LocationData> = ArrayList()
    @JvmField
    var providers: ArrayList<Provider> = ArrayList()
    /**
     * Maps a section id or triage type to its open flag; a key that was never set reads as closed.
     */
    private val mOpenList = HashMap<String, Boolean>()
    @JvmField
    var assignToProviderList: ArrayList<Provider> = ArrayList()
    @JvmField
    var assignToLoctionList: ArrayList<LocationData> = ArrayList()

    companion object {
        private val instance = SchSearchModel()

        @JvmStatic
        fun getInstance(): SchSearchModel {
            return instance
        }
    }

    fun onClearData() {
        this.locations.clear()
        this.providers.clear()
        this.assignToLoctionList.clear()
        this.assignToProviderList.clear()
    }

    fun clearOpenList() {
        this.mOpenList.clear()
    }

    fun setOpenData(id: String, isSectionOpen: Boolean) {
        this.mOpenList[id] = isSectionOpen
    }

    /**
     * Stores the flag under both the id and the type, so isOpenTriage(mType) reflects whichever
     * section of that type was set last.
     */
    fun setOpenDataTriage(id: String, isSectionOpen: Boolean, mType: String) {
        this.mOpenList[id] = isSectionOpen
        this.mOpenList[mType] = isSectionOpen
    }

    /**
     * A missing key returns false; the containsKey check runs before the !! read.
     */
    fun isOpen(id: String): Boolean {
        return if (this.mOpenList.containsKey(id)) {
            mOpenList[id]!!
        } else {
            false
        }
    }

    fun isOpenTriage(mType: String): Boolean {
        return if (this.mOpenList.containsKey(mType)) {
            mOpenList[mType]!!
        } else {
            false
        }
    }

    /**
     * Clears the selections, then adds the current provider followed by the unassigned provider
     * entry.
     */
    private fun setProDefaultList() {
        onClearData()
        providers.add(ProviderUtil.getProviderInfo())
        providers.add(ProviderUtil.getUnAssignedProInfo())
    }

    fun onResetSearch() {
        instance.onClearData()
        instance.clearOpenList()
    }

    fun isValidPro(): Boolean {
        return ListUtil.isValidList(getInstance().providers)
    }

    /**
     * Scans for an id match ignoring case and silently skips a duplicate; an empty list adds
     * directly.
     */
    fun addLoc(locationData: LocationData) {
        if (ListUtil.isValidList(locations)) {
            var exitLoc = false
            for (data in locations) {
                if (TextUtils.areTwoStrEqIgnore(data.id, locationData.id)) {
                    exitLoc = true
                    break
                }
            }
            if (!exitLoc)
                locations.add(locationData)
        } else {
            locations.add(locationData)
        }
    }

    fun addPro(provider: Provider) {
        if (ListUtil.isValidList(providers)) {
            var exitPro = false
            for (pro in providers) {
                if (TextUtils.areTwoStrEqIgnore(pro.id, provider.id)) {
                    exitPro = true
                    break
                }
            }
            if (!exitPro)
                providers.add(provider)
        } else {
            providers.add(provider)
        }
    }

    /**
     * Copies the saved provider and location selections. A saved location without a valid locId
     * gets its id copied in, which also changes the objects SchedulerStateModel holds, so
     * getSelectedIds(false) finds a locId on each copied location.
     */
    fun setLastState() {
        providers.addAll(SchedulerStateModel.getInstance().selectedPros)
        if (ListUtil.isValidList(SchedulerStateModel.getInstance().selectedLocs)) {
            for (data in SchedulerStateModel.getInstance().selectedLocs) {
                if (!TextUtils.isTextValid(data.locId))
                    data.locId = data.id
            }
        }
        locations.addAll(SchedulerStateModel.getInstance().selectedLocs)
    }

    /**
     * true joins provider "id" values; false joins location "locId" values.
     */
    fun getSelectedIds(forPro: Boolean): String {
        return if (forPro)
            ListUtil.getListByKey(providers, "id")
        else
            ListUtil.getListByKey(locations, "locId")
    }
}
