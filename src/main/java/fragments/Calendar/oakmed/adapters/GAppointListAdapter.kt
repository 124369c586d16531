/*
 * Binds a list of appointment records to RecyclerView cards, one card per item. onCreateViewHolder
 * inflates the item layout and onBindViewHolder fills the date, status pill, patient, location,
 * encounter, eSuperBill, visit and provider cells, using private helpers for fallback text and
 * status colours. When no encounter exists, the encounter cell becomes a "Create Encounter"
 * button. That button copies the row's location into its appointment data, sets a flag on the
 * shared OakMedSaveModel singleton and then calls directForEncounter. Holders are reused, so some
 * views are reset on every bind before the branch that fills them.
 */
package fragments.Calendar.oakmed.adapters

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fragments.Calendar.AppointmentUtil
import fragments.Calendar.oakmed.models.GAppointListModel
import fragments.Calendar.oakmed.models.OakMedSaveModel
import fragments.encounter.EncounterUtil
import listener.OnPassDataListener
import models.Patient
import org.evsarix.carecinch.R
import util.utilities.ColorUtil
import util.utilities.DateTimeUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.listAdapterUtil.ListItemUtil

/**
 * dataList is kept by reference, so getItemCount and getItem read whatever the list holds at call
 * time.
 */
class GAppointListAdapter(
    private val mActivity: FragmentActivity,
    private val dataList: ArrayList<GAppointListModel.Data>,
    private val mClickListener: OnPassDataListener
) : RecyclerView.Adapter<GAppointItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GAppointItemViewHolder {
        val inflatedLayout = ListItemUtil.getInflatedLayout(mActivity, R.layout.global_appointment_item_layout, parent)
        return GAppointItemViewHolder(inflatedLayout)
    }

    override fun onBindViewHolder(itemViewHolder: GAppointItemViewHolder, position: Int) {
        val item = getItem(position)

        itemViewHolder.appointDateTv.text = DateTimeUtil.getDisplayDateTimeFAMPM(item.appointmentData?.startTime)
        itemViewHolder.appointStatusTv.visibility = View.GONE
        // let is called without a safe call, so this block runs for every item, even when
        // appointStatus is null; the title and colour then go through the null-accepting
        // getSpacedStr and ColorUtil.parseColor.
        item.appointStatus.let {
            val lParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            itemViewHolder.appointStatusTv.layoutParams = lParam
            itemViewHolder.appointStatusTv.visibility = View.VISIBLE
            itemViewHolder.appointStatusTv.setBackgroundResource(R.drawable.colorable_cylinder_bg)
            // The cast relies on colorable_cylinder_bg inflating to a GradientDrawable; setting
            // the fill colour afterwards tints the pill with the status colour.
            val border = itemViewHolder.appointStatusTv.background as GradientDrawable
            border.setColor(ColorUtil.parseColor(item.appointStatus?.color))

            itemViewHolder.appointStatusTv.text = getSpacedStr(item.appointStatus?.title)
        }

        val patient = item.patient
        if (patient != null) {
            itemViewHolder.patientNameTv.textSize = 16F
            itemViewHolder.patientNameTv.setTextColor(ColorUtil.getColor(mActivity, R.color.ux_text_color_subhead_colour))
            itemViewHolder.patientNameTv.layoutParams = Util.getLinearLayoutParams(false, true)

            itemViewHolder.patientNameTv.text = patient.getName()
            itemViewHolder.patientInfoTv.text = getPatDetailStr(patient)
            itemViewHolder.patientNameTv.setOnClickListener {
                PatientUtil.loadPatientSummaryClass(mActivity, item.patient!!.pid)
            }
        }

        itemViewHolder.locLabelTv.text = "Location"
        itemViewHolder.locValueTv.text = "${item.locationData}"

        itemViewHolder.encDateLabelTv.text = "Encounter Date"
        ListItemUtil.goneViews(itemViewHolder.encIdTv)
        // The listener is cleared first so a recycled holder cannot keep the create-encounter
        // click from an earlier row when this row already has an encounter.
        itemViewHolder.encDateValueTv.setOnClickListener(null)
        if (AppointmentUtil.isEncNotCreated(item.encounterData)) {
            itemViewHolder.encDateValueTv.text = " Create Encounter "
            itemViewHolder.encDateValueTv.setTextColor(ColorUtil.getColor(mActivity, com.zaltero.sdk.R.color.white))
            itemViewHolder.encDateValueTv.layoutParams = Util.getLinearLayoutParams(true, true)
            itemViewHolder.encDateValueTv.setBackgroundResource(R.drawable.bg_cyan_light_rounded)
            itemViewHolder.encDateValueTv.setPadding(2, 2, 2, 2)

            itemViewHolder.encDateValueTv.setOnClickListener {
                // The flag is written to the singleton before directForEncounter is called, so it
                // is already set for any code that call reaches.
                OakMedSaveModel.getInstance().isDirectEnc = true

                // The location is copied into appointmentData so that the object passed to
                // directForEncounter carries it; the !! throws if appointmentData or locationData
                // is null.
                item.appointmentData!!.locationId = TextUtils.getValidText(item.locationData!!.id)
                item.appointmentData!!.locationName = TextUtils.getValidText(item.locationData!!.name)

                AppointmentUtil.getInstance().directForEncounter(mActivity, "directionFromAppointment", item.appointmentData, item.patient, null)
            }

        } else {
            itemViewHolder.encDateValueTv.setBackgroundColor(ColorUtil.getColor(mActivity, com.zaltero.sdk.R.color.white))
            itemViewHolder.encDateValueTv.setTextColor(ColorUtil.getColor(mActivity, com.zaltero.sdk.R.color.black))

            ListItemUtil.showViews(itemViewHolder.encIdTv)
            // This branch assumes encounterData is non-null; a null value throws here.
            itemViewHolder.encDateValueTv.text = DateTimeUtil.getDisplayDateTimeFAMPM(item.encounterData!!.date)
            itemViewHolder.encIdTv.text = item.encounterData!!.serialNumber
        }

        itemViewHolder.encStatusLabelTv.text = "Encounter Status"
        itemViewHolder.encStatusValueTv.layoutParams = Util.getLinearLayoutParams(true, true)
        // Empty or missing status becomes "Not Created" in the text but falls to the default
        // branch of both colour helpers. For example, "draft" shows as "Draft" with bill_draft_bg
        // and orange.
        val encStatus: String = TextUtils.getValidText(item.encounterData!!.status)
        itemViewHolder.encStatusValueTv.text = getValidStatusStr(encStatus)
        EncounterUtil.setStatusAppearance(itemViewHolder.encStatusValueTv, setStatusBg(encStatus), getStatusClr(encStatus))

        itemViewHolder.eBillLabelTv.text = "eSuperBill Status"
        itemViewHolder.eBillValueTv.layoutParams = Util.getLinearLayoutParams(true, true)
        // Built the same way as the encounter status, but from chargeData, which must be non-null.
        val status: String = TextUtils.getValidText(item.chargeData!!.status)
        itemViewHolder.eBillValueTv.text = getValidStatusStr(status)
        EncounterUtil.setStatusAppearance(itemViewHolder.eBillValueTv, setStatusBg(status), getStatusClr(status))

        itemViewHolder.visReaLabelTv.text = "Visit Reason"
        // An empty title shows " - " instead of a blank cell.
        itemViewHolder.visReaValueTv.text = getValidVisitReason(item.appointmentData!!.title)

        itemViewHolder.visTypLabelTv.text = "Visit Type"
        itemViewHolder.visTypValueTv.layoutParams = Util.getLinearLayoutParams(true, true)
        itemViewHolder.visTypValueTv.setBackgroundResource(R.drawable.colorable_cylinder_bg)
        // Same pill pattern as the appointment status, tinted with the visit type colour.
        val border = itemViewHolder.visTypValueTv.background as GradientDrawable
        border.setColor(ColorUtil.parseColor(item.visitTypeData?.color))
        itemViewHolder.visTypValueTv.text = getSpacedStr(item.visitTypeData?.type)

        itemViewHolder.providerLabelTv.text = "Provider"
        itemViewHolder.providerValueTv.text = item.providerData!!.getValidFullName()

        itemViewHolder.itemView.setOnClickListener {

        }
    }

    /**
     * Pads the text with one space on each side, so "Booked" becomes " Booked " inside the pill.
     */
    private fun getSpacedStr(title: String?): String {
        return " ${TextUtils.getValidText(title)} "
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A valid status gets its first letter capitalised, so "signed" becomes "Signed"; anything
     * isTextValid rejects becomes "Not Created".
     */
    private fun getValidStatusStr(status: String): String {
        return if (TextUtils.isTextValid(status))
            TextUtils.makeFirstLetterCapital(status)
        else "Not Created"
    }

    private fun getValidVisitReason(str: String): String {
        return if (!TextUtils.isTextValid(str))
            " - "
        else str
    }

    /**
     * Reads dataList directly, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): GAppointListModel.Data {
        return dataList[position]
    }

    private fun setTextColorRed(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.red))
    }

    /**
     * Matching ignores case, so "DRAFT" and "Draft" both pick bill_draft_bg; any other value,
     * including an empty string, gets bill_charged_bg.
     */
    private fun setStatusBg(slug: String): Int {
        return when {
            TextUtils.areTwoStrEqIgnore(slug, "draft") -> R.drawable.bill_draft_bg
            TextUtils.areTwoStrEqIgnore(slug, "signed") -> R.drawable.bill_signed_bg
            else -> R.drawable.bill_charged_bg
        }
    }

    /**
     * Uses the same case-insensitive slugs as setStatusBg, so the background and text colour stay
     * paired: draft with orange, signed with cyan_dark, anything else with gray_1.
     */
    private fun getStatusClr(slug: String): Int {
        return when {
            TextUtils.areTwoStrEqIgnore(slug, "draft") -> R.color.orange
            TextUtils.areTwoStrEqIgnore(slug, "signed") -> R.color.cyan_dark
            else -> R.color.gray_1
        }
    }

    /**
     * Appends " MRN: " and the MRN to PatientUtil.getInfo(pat, true); a null mrn prints as "null"
     * through the string template.
     */
    private fun getPatDetailStr(pat: Patient): String {
        var str = ""
        str += PatientUtil.getInfo(pat, true)
        str += " MRN: ${pat.mrn}"
        return str
    }
}
