/*
 * Holds the dashboard search criteria, providers and month, in one shared instance that the search
 * dialog reads and writes. onClearData restores the defaults. Reading the month or the provider
 * ids also appends readable labels to appliedFilters, so each call adds more entries and callers
 * clear the list before building it again.
 */
package fragments.AWV.dashboard

import fragments.Calendar.AppointmentUtil
import models.Provider
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class CcmDashboardSchModel private constructor() {
    @JvmField
     var providers: java.util.ArrayList<Provider> = ArrayList()
    @JvmField
     var month:String?=null
    var appliedFilters: ArrayList<String> = ArrayList()
    companion object {
        @JvmStatic
        val searchInstance: CcmDashboardSchModel = CcmDashboardSchModel()

    }

    fun onClearData() {
        providers.clear()
        // On Summit the cleared list is seeded with the current user's provider info.
        if (AppData.getInstance().isSummit){
            providers.add(ProviderUtil.getProviderInfo())
        }
        // Default to the current month as "M/yyyy".
        month = DateTimeUtil.getCurrentMonth(0).plus(1)
            .toString() + "/" + DateTimeUtil.getCurrentYear()
        appliedFilters.clear()
        AppointmentUtil.setDefaultGlobFilter()

    }

    /**
     * Checks searchInstance, which is the only instance the private constructor allows.
     */
    val isValidPro: Boolean
        get() = ListUtil.isValidList(searchInstance.providers)


    /**
     * forService selects the server date format; otherwise the text is passed through
     * TextUtils.getValidText.
     */
    fun getMonth(forService: Boolean): String?{ return if (forService) DateTimeUtil.getServerDate(month.toString()) else TextUtils.getValidText(
        month.toString()
    )
    }

    fun getProviderIds():String{
        // Stays empty when there are no providers, and then no label is added.
        var providersIds = ""
        if (ListUtil.isValidList(providers)) {
            appliedFilters.add(
                "Providers: " + TextUtils.makeFirstLetterCapital(
                    ListUtil.getListByKey(providers, "name").replace(Constants.COMMA, Constants.DIVIDER)
                )
            )
            providersIds = ListUtil.getListByKeyWithSeparator(
                providers,
                "id",
                Constants.COMMA
            )
        }
        return providersIds
    }

    fun getMonth(): String{
        // A null month is returned as an empty string, and no label is added for it.
        val month = this.month ?: ""
        if (TextUtils.isTextValid(month)) appliedFilters.add("Month: $month")
        return month
    }

    fun addDateFilters() {
        // With a valid month this adds two labels, one inside getMonth and one here; with no month
        // it adds only "Month: ".
        appliedFilters.add("Month: " + getMonth())
    }
}
