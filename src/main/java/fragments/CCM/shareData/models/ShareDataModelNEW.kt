/*
 * Builds the checklist of record sections that can be shared, as a lazily created singleton.
 * initDataList turns the title list into ShareData entries with request parameter values. Some
 * sections are dropped first, by CCM status and pregnancy. clearModel discards the singleton so
 * the next getInstance starts with an empty list and the list can be built again.
 */
package fragments.CCM.shareData.models

import util.utilities.TextUtils
import util.utilities.Util
import java.util.Locale

class ShareDataModelNEW {
    /**
     * The order here sets the order of entries in dataList.
     */
    var shareDataTitleList: Array<String> = arrayOf(
        PATIENT_INFORMATION_INSURANCES,
        MEDICATIONS_TITLE,
        GOALS_TITLE,
        GUIDELINES_TITLE,
        TRACKERS_TITLE,
        SCREENINGS_TITLE,
        PSYCHO_SOCIAL_TITLE,
        EVENTS_TITLE,
        PROBLEMS_TITLE,
        ALLERGY_TITLE,
        RADIOLOGY_TITLE,
        LABS_TITLE,
        EDUCATION_TITLE,
        CONTACT_TITLE,
        BARRIERS_TITLE,
        INTERVENTIONS_TITLE,
        IMMUNIZATION_TITLE,
        IMMUNIZATION_REF_TITLE,
        VITALS_TITLE,
        CCM_SUMMARY_TITLE,
        ACOG_REPORT_TITLE
    )

    var dataList: ArrayList<ShareData> = ArrayList()
    var isCcm: Boolean = false
    var isRpm: Boolean = false


    /**
     * Edits this object's title list but fills getInstance().dataList, so it is meant to be called
     * on the singleton.
     */
    fun initDataList(isCcmInactive: Boolean, isPregPat: Boolean) {
        // Runs only while the list is empty, so later calls with different flags have no effect
        // until clearModel.
        if (getInstance().dataList.isEmpty()) {

            // The CCM and ACOG titles are each passed to Util.removeItemFStrArr when their
            // condition does not apply.
            if (isCcmInactive) {
                shareDataTitleList = Util.removeItemFStrArr(shareDataTitleList, CCM_SUMMARY_TITLE)
            }

            if (!isPregPat) {
                shareDataTitleList = Util.removeItemFStrArr(shareDataTitleList, ACOG_REPORT_TITLE)
            }

            for (stTtl in shareDataTitleList) {
                val obj: ShareData = ShareData().apply {
                    dataTitle = stTtl
                    // The paramValue is the title lowercased in the default locale, for example
                    // "Labs" becomes "labs~1" and "Medications" becomes "medications".
                    if (isAllowedOption(stTtl)) {
                        paramValue = stTtl.lowercase(Locale.getDefault()) + "~1"
                    }else {
                        paramValue = stTtl.lowercase(Locale.getDefault())
                    }
                }
                getInstance().dataList.add(obj)
            }
        }
    }

    /**
     * Exact, case-sensitive match against ALLOW_OPTIONS_TITLES; a value that
     * TextUtils.isValidValues rejects gives false.
     */
    fun isAllowedOption(option: String) : Boolean {
        if (TextUtils.isValidValues(option)) {
            ALLOW_OPTIONS_TITLES.forEach {
                if (option == it) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * One selectable section entry; isAll starts true and isSelected starts false.
     */
    class ShareData{
        var dataTitle: String? = null
        var paramValue: String? = null
        var isAll: Boolean = true
        var isSelected: Boolean = false
        var labs: String? = null
        var startDate: String? = null
        var endDate: String? = null
    }

    companion object{
        private var instance: ShareDataModelNEW? = null
        fun getInstance(): ShareDataModelNEW {
            if (null == instance) {
                instance = ShareDataModelNEW()
            }
            return instance!!
        }

        var CCM_SUMMARY_KEY: String = "ccm_summary"

        const val PATIENT_INFORMATION_INSURANCES: String = "Patient Information & Insurances"
        const val MEDICATIONS_TITLE: String = "Medications"
        const val GOALS_TITLE: String = "Goals"
        const val GUIDELINES_TITLE: String = "Guidelines"
        const val TRACKERS_TITLE : String = "Trackers"
        const val SCREENINGS_TITLE: String = "Screenings"
        const val PSYCHO_SOCIAL_TITLE: String = "Psycho_social"
        const val EVENTS_TITLE: String = "Events"
        const val PROBLEMS_TITLE: String = "Problems"
        const val ALLERGY_TITLE: String = "Allergy"
        const val RADIOLOGY_TITLE: String = "Radiology"
        const val LABS_TITLE : String = "Labs"
        const val EDUCATION_TITLE : String = "Education"
        const val CONTACT_TITLE : String = "Contact"
        const val BARRIERS_TITLE : String = "Barriers"
        const val INTERVENTIONS_TITLE : String = "Interventions"
        const val IMMUNIZATION_TITLE : String = "Immunization"
        const val IMMUNIZATION_REF_TITLE : String = "Immunization Refusal"
        const val VITALS_TITLE : String = "Vitals"
        const val CCM_SUMMARY_TITLE : String = "CCM Summary"
        const val ACOG_REPORT_TITLE: String = "ACOG Report"

        /**
         * Titles whose paramValue gets the "~1" suffix in initDataList.
         */
        private val ALLOW_OPTIONS_TITLES: Array<String> = arrayOf(
            LABS_TITLE,
            TRACKERS_TITLE,
            SCREENINGS_TITLE,
            PSYCHO_SOCIAL_TITLE,
            VITALS_TITLE,
            IMMUNIZATION_TITLE,
            IMMUNIZATION_REF_TITLE,
            RADIOLOGY_TITLE
        )

        /**
         * Empties the list before dropping the reference, so any caller still holding the old
         * instance also sees an empty list.
         */
        fun clearModel() {
            if (null != instance) {
                getInstance().dataList.clear()
                instance = null
            }
        }
    }

}
