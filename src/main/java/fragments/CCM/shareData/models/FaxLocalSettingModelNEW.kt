/*
 * A lazily created companion singleton holds one FaxNumberData and one FaxEmailData, each starting
 * with null fields and dataSaved false.
 */
package fragments.CCM.shareData.models

/*
* Holds the local CCM fax settings (fax number and e-mail data)
* */

class FaxLocalSettingModelNEW {

    var mFaxNumberData: FaxNumberData = FaxNumberData()

    var mFaxEmailData: FaxEmailData = FaxEmailData()


    class FaxNumberData {
        var faxName: String? = null
        var faxNumber: String? = null
        var dataSaved: Boolean = false
    }

    class FaxEmailData {
        var email: String? = null
        var directEmailID: String? = null
        var directEmail: String? = null
    }

    /**
     * Drops only the shared reference. Callers still holding the old object keep its data, while
     * the next getInstance builds one with empty settings.
     */
    fun clearInstance() {
        if (instance != null) {
            instance = null
        }
    }

    companion object {
        private var instance: FaxLocalSettingModelNEW? = null

        fun getInstance(): FaxLocalSettingModelNEW? {
            if (instance == null) instance =
                FaxLocalSettingModelNEW()
            return instance
        }
    }

}
