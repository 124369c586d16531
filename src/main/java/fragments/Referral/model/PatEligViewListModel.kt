/*
 * Keeps one process-wide copy of a parsed eligibility-detail response and turns its nested fields
 * into display strings and flags. A caller stores the Gson-filled object with setList, and every
 * getter then reads through getInstance rather than the receiver. The isValid checks build on one
 * another and should run before the members that use !!, which throw on a missing link;
 * onClearData drops the stored copy.
 */
package fragments.Referral.model

import com.example.example.PlanProvider
import com.google.gson.annotations.SerializedName

import listener.ClearAllModelsListener

import models.BaseModel

import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class PatEligViewListModel : BaseModel(), ClearAllModelsListener {

    class Data {
        /**
         * Gson fills this from the JSON key patient_eligibility_detail, while the Response fields
         * bind by their own names.
         */
        @SerializedName("patient_eligibility_detail")
        var eligHist: PatientEligibilityDetail? = null
    }

    class Response : BaseModel() {
        var msg: String? = null
        var code: String? = null
        var data: Data? = null
    }

    var response: Response? = null

    companion object {
        /**
         * Null until the first getInstance or setList call, and null again after onClearData.
         */
        private var instance: PatEligViewListModel? = null
        /**
         * Creates an empty model lazily, so it never returns null; after a clear, the new model
         * has no response.
         */
        fun getInstance(): PatEligViewListModel {
            if (instance == null) {
                instance = PatEligViewListModel()
            }
            return instance!!
        }
    }

    /**
     * Replaces the shared instance with obj, so every getter on any instance reads this data.
     */
    fun setList(obj: PatEligViewListModel) {
        instance = obj
    }

    /**
     * Returns true only when a stored instance was dropped, and false if it was already cleared.
     */
    override fun onClearData(): Boolean {
        return if (instance != null) {
            instance = null
            true
        } else {
            false
        }
    }

    /**
     * Checks the shared instance rather than this object: true once both response and data are
     * present.
     */
    fun isValidData(): Boolean {

        if (PatEligViewListModel.getInstance().response?.data != null) {
            return true
        }

        return false
    }

    /**
     * The short-circuit && ensures the !! links below were already confirmed non-null by the
     * earlier check.
     */
    fun isValidHistData(): Boolean {
        return isValidData() && getInstance().response!!.data!!.eligHist != null
    }
    fun isValidBListObj(): Boolean {
        return isValidHistData() && getInstance().response!!.data!!.eligHist!!.benefitsListObj != null
    }

    /**
     * Safe calls pass null to TextUtils.getValidText instead of throwing when any link is missing.
     */
    fun getPatDob(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.patient?.dob)
    }
    fun getPatGender(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.patient?.gender)
    }
    fun getStatus(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.headerInfo?.status)
    }
    fun getEligDate(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.headerInfo?.eligDate)
    }
    /**
     * Unlike the string getters, this throws NullPointerException when any link or eligStatus
     * itself is null.
     */
    fun getEligStatus(): Boolean {
        return getInstance().response?.data?.eligHist?.headerInfo?.eligStatus!!
    }
    fun getServTypeName(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.headerInfo?.ServiceTypeName)
    }
    fun getAddress(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.subscriber?.address)
    }
    fun getRelation(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.subscriber?.relationship)
    }
    fun getSubscribName(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.subscriber?.subscriberName)
    }
    fun getSubscribGender(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.subscriber?.gender)
    }
    fun getSubscribMemId(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.subscriber?.memberId)
    }
    fun getPayerName(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.payer?.payerName)
    }
    fun getPayerId(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.payer?.payerId)
    }
    fun getPayerContact(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.payer?.contact)
    }
    fun getProvName(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.provider?.providerName)
    }
    fun getProvSpec(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.provider?.specialty)
    }
    fun getProvNpi(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.provider?.npi)
    }
    fun getProvContact(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.provider?.contact)
    }
    fun getPcpName(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.primaryCareProvider?.pcpName)
    }
    fun getPcpSpec(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.primaryCareProvider?.serviceProvider)
    }
    fun getPcpNpi(): String {
        return TextUtils.getValidText(getInstance().response?.data?.eligHist?.primaryCareProvider?.npi)
    }
    /**
     * Throws if the inactives list of the chosen benefits object is null.
     */
    fun getInactBenefitLst(): ArrayList<Inactive> {
        return getValidBenefit()?.inactives!!
    }

    fun isValidBenefits(): Boolean {
        return isValidServBenefit() || isValidOtherBenefit()
    }
    fun isValidOtherBenefit(): Boolean {
        return isValidBListObj() && ListUtil.isValidList(getInstance().response?.data?.eligHist?.benefitsListObj?.otherBenefits?.inactives)
    }
    fun isValidServBenefit(): Boolean {
        return isValidBListObj() && ListUtil.isValidList(getInstance().response?.data?.eligHist?.benefitsListObj?.servTypeBenefits?.inactives)
    }
    /**
     * Prefers otherBenefits whenever ListUtil accepts its inactives, even if servTypeBenefits also
     * has entries. Example: if the other inactives list is rejected and the service-type list is
     * accepted, this returns servTypeBenefits; if servTypeBenefits is null, it throws.
     */
    fun getValidBenefit(): ServiceTypeBenefits {
        return if (isValidOtherBenefit())
            getInstance().response?.data?.eligHist?.benefitsListObj?.otherBenefits!!
        else
            getInstance().response?.data?.eligHist?.benefitsListObj?.servTypeBenefits!!
    }




}
