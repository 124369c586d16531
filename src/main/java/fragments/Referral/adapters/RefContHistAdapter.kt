/*
 * Shows a referral's contact history as rows of status, contacted-by name, creation time and
 * notes. When the status title equals "Appointment booked", ignoring case, an extra line adds who
 * the appointment is with and when it starts. Each row's edit image opens
 * ReferralUtil.invokeAddPatFollowUp with that contact and saveListener. The delete image passes
 * the contact's id to mDelClickListener. The shown code never changes mDataList itself; edits and
 * deletions go out through these two listeners.
 */
package fragments.Referral.adapters

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.DirectMessaging.Listener.OnDonePassStrListener
import fragments.Referral.ReferralUtil
import fragments.Referral.model.ReferralContact
import fragments.dynamicScreening.models.PediatricsListModel

import interfaces.OnDoneListener

import java.util.ArrayList

import org.evsarix.carecinch.R

import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

public class RefContHistAdapter: RecyclerView.Adapter<RefContHistAdapter.RowViewHolder>{

    val mAct :FragmentActivity
    /**
     * Passed through unchanged to the follow-up editor opened from a row's edit image.
     */
    val saveListener: OnDoneListener
    /**
     * Receives the id of the contact whose delete image was tapped.
     */
    val mDelClickListener: OnDonePassStrListener
    val mDataList :ArrayList<ReferralContact>
    private var mLayoutInflater: LayoutInflater


    constructor(mAct:FragmentActivity,
                mDataList: ArrayList<ReferralContact>,
                saveListener: OnDoneListener,
                mDelClickListener: OnDonePassStrListener) {

        this.mAct = mAct
        this.saveListener = saveListener
        this.mDelClickListener = mDelClickListener
        this.mDataList = mDataList
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(mAct)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view: View = mLayoutInflater.inflate(R.layout.ref_followup_hist_item, parent, false)
        return RowViewHolder(view)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {

         val item: ReferralContact = getItem(position)

        // Holders are recycled, so the appointment line is hidden first and shown again only for
        // booked rows; otherwise a reused holder could keep an earlier row's text.
        ListItemUtil.goneViews(holder.appointStatus)
        // A null title makes the safe call yield null, and null == true is false, so such rows
        // skip this block.
        if(item.contactStatusTitle?.equals("Appointment booked",true) == true){

            // Builds "Appointment booked with" in gray, a space, the booked-with name in black, a
            // space, then "at" and the formatted start time in gray.
            val builder = SpannableStringBuilder()
            builder.append(TextUtils.getDiffClrSpanStr(item.contactStatusTitle+ " with",
                mAct.getColor(com.zaltero.sdk.R.color.gray)))

            builder.append(" ")
            builder.append(TextUtils.getDiffClrSpanStr(item.appointmentBookedWith,
                mAct.getColor(com.zaltero.sdk.R.color.black)))

            builder.append(" ")
            builder.append(TextUtils.getDiffClrSpanStr("at "+
                    DateTimeUtil.getDisplayDateTimeFAMPM(item.startTime),
                mAct.getColor(com.zaltero.sdk.R.color.gray)))

            holder.appointStatus.setText(builder)
            ListItemUtil.showViews(holder.appointStatus)
        }

        // Each field is written only when TextUtils.isTextValid accepts its text, using the
        // label-plus-colon format from getDiffTextFont.
        if(TextUtils.isTextValid(item.contactStatusTitle)) {
            holder.statusTv.setText(getDiffTextFont("Status" ,item.contactStatusTitle!!))
        }

        if(TextUtils.isTextValid(item.contactByName)) {
            holder.contactBy.setText(getDiffTextFont("Contacted By", item.contactByName!!))
        }
        if(TextUtils.isTextValid(item.created)) {
            holder.createdAt.setText(getDiffTextFont("Created At",
                DateTimeUtil.getDisplayDateServerSS(item.created)))
        }
         if(TextUtils.isTextValid(item.contactNotes)) {
             holder.contactNotesTv.setText(item.contactNotes)
         }

        // The listeners are set again on every bind so they capture this position's item and not
        // the one the recycled holder showed before.
        holder.editImg.setOnClickListener {
            ReferralUtil.invokeAddPatFollowUp(mAct,item, saveListener)
        }
        holder.deleteImg.setOnClickListener {
            mDelClickListener?.onCaseDone(item.id)
        }


    }

    /**
     * Builds a wrap-content, vertically centered TextView for one question. Its text is the
     * question key, then Constants.COLON, then " - " when the value isn't valid text, or else
     * "Pass" or "Fail" from TextUtils.getBoolFromStr.
     */
    private fun getQuestionView(question:PediatricsListModel.Question): TextView {

        val view: TextView = TextView(mAct)
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        view.setLayoutParams(params)

        var answerStatus:String = " - "
        if(TextUtils.isTextValid(question.value)){

            val boo = TextUtils.getBoolFromStr(question.value)
            answerStatus = if(boo) "Pass" else "Fail"

        }

        view.setText(getDiffTextFont(question.key!!, answerStatus))

        return view
    }

    /**
     * Unlike PlanEligListAdapter's version, rText here is non-null, so callers assert or supply a
     * value.
     */
    private fun getDiffTextFont(lText:String ,rText:String): Spanned {

        return TextUtils.getDifferentFontText(lText+ Constants.COLON,rText)

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Reads straight from mDataList, so a position outside its bounds throws
     * IndexOutOfBoundsException.
     */
    public fun getItem(position:Int):ReferralContact{
        return mDataList.get(position)
    }

    class RowViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

        val appointStatus: TextView = ListItemUtil.getTV(itemView, R.id.tv_appoint_status)
        val statusTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_status)
        val contactNotesTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_notes)
        val contactBy: TextView = ListItemUtil.getTV(itemView, R.id.tv_contact_by)
        val createdAt: TextView = ListItemUtil.getTV(itemView, R.id.tv_created)
        val editImg: ImageView  = ListItemUtil.getImgV(itemView, R.id.img_edit)
        val deleteImg: ImageView = ListItemUtil.getImgV(itemView, R.id.img_delete)


    }


}
