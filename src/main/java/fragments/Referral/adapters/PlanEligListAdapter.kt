/*
 * Binds a list of patient eligibility history records into rows that show plan, date of service,
 * priority, service type, eligibility date, copay, deductible, provider, status and a colored
 * coverage status. Each row has three click targets keyed on the record's id: one asks
 * ReferralService for the eligibility view list, and the other two ask for EDI history as EDI_270
 * or EDI_271. Each request passes a CallBack naming a method of this adapter. That method copies
 * the result into the model's shared instance with setList and opens a ReferralUtil dialog only
 * when the response code is valid. The EDI type chosen on click is held in mEdiType so the
 * callback can hand it to the dialog.
 */
package fragments.Referral.adapters

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.Referral.EDI
import fragments.Referral.ReferralUtil
import fragments.Referral.model.PatEigibHistEdiListModel
import fragments.Referral.model.PatEligViewListModel
import fragments.Referral.model.PatEligibHistory
import fragments.Referral.service.ReferralService

import java.util.ArrayList

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppHint
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.volley.ServiceUtil

class PlanEligListAdapter : RecyclerView.Adapter<PlanEligListAdapter.RowViewHolder>{

    val mAct :FragmentActivity
    val mDataList :ArrayList<PatEligibHistory>
    private var mLayoutInflater: LayoutInflater
    /**
     * Holds EDI_270 until loadEdi first sets it, and is read back in eligEdiCallback, so it must
     * be written before the request is sent.
     */
    private var mEdiType:EDI = EDI.EDI_270

    constructor(mAct:FragmentActivity,
                mDataList: ArrayList<PatEligibHistory>) {

        this.mAct = mAct
        this.mDataList = mDataList
        // The inflater is fetched once from the activity and reused for every row created in
        // onCreateViewHolder.
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(mAct)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view: View = mLayoutInflater.inflate(R.layout.plan_elig_list_item, parent, false)
        return RowViewHolder(view)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {

        val item: PatEligibHistory = getItem(position)
        // The record may carry no patientEligibility, so every field below is read with a safe
        // call and a null value is passed on to TextUtils as is.
        val model = item.patientEligibility

        // Each row line joins a label, made of the caption plus Constants.COLON, to the record's
        // value in a different font, for example "Copay" + COLON followed by the copay text.
        holder.planTv.setText(TextUtils.getDifferentFontText("Plan Name"+Constants.COLON,model?.insurancePlanName))
        holder.dosTv.setText(TextUtils.getDifferentFontText("DOS"+Constants.COLON,DateTimeUtil.getDisplayDate(model?.dos)))
        holder.priorityTv.setText(TextUtils.getDifferentFontText("Priority"+Constants.COLON,model?.typeName))
        holder.serviceTypeTv.setText(TextUtils.getDifferentFontText("Service Type"+Constants.COLON,model?.eqService))
        holder.eligDateTv.setText(TextUtils.getDifferentFontText("Eligibility Date"+Constants.COLON,DateTimeUtil.getDisplayDateTimeFAMPM(model?.created)))
        holder.copayTv.setText(TextUtils.getDifferentFontText("Copay"+Constants.COLON,model?.copay))
        holder.deductibleTv.setText(TextUtils.getDifferentFontText("Deductible"+Constants.COLON,model?.deductible))
        holder.providerTv.setText(TextUtils.getDifferentFontText("Provider"+Constants.COLON,model?.providerName))
        holder.statusTv.setText(TextUtils.getDifferentFontText(AppHint.STATUS_COLON,model?.status))

        // eligibilityStatus chooses the coverage line: true shows "Eligible" in black and false
        // shows "Not Eligible" in red.
        val isEligible:Boolean? = model?.eligibilityStatus
        holder.covStatusTv.setText(getCovStatusStr(isEligible!!))

        //Click Actions

        holder.viewTv.setOnClickListener(View.OnClickListener {

            // The let block skips the request when the model or its id is null, so a tap on such a
            // row does nothing.
            model?.id?.let {
                loadEligView(it)
            }

        })

        holder.view270Tv.setOnClickListener(View.OnClickListener {

            model?.id?.let {
                loadEdi(it,EDI.EDI_270)
            }

        })

        holder.view271Tv.setOnClickListener(View.OnClickListener {

            model?.id?.let {
                loadEdi(it,EDI.EDI_271)
            }

        })

    }


    /**
     * Stores the requested type before starting the request, because the callback has no other way
     * to learn whether 270 or 271 was asked for.
     */
    fun loadEdi(id:String,type:EDI){

        mEdiType = type

        // The string is the name of the eligEdiCallback method below, and the two spellings match.
        val callBack = CallBack(this,"eligEdiCallback")
        ReferralService(mAct).getPatEligEdiHist(id,callBack,true)

    }

    fun loadEligView(id:String){

        val callBack = CallBack(this,"eligViewCallback")
        ReferralService(mAct).getPatEligViewList(id,callBack,true)

    }

    /**
     * The result is cast to PatEigibHistEdiListModel and copied into that class's shared instance.
     * The response code is then read back from the instance, and the dialog for mEdiType opens
     * only if ServiceUtil.isValidCode accepts that code.
     */
    fun eligEdiCallback ( caller:Any, model: Any){

        PatEigibHistEdiListModel.getInstance().setList(model as PatEigibHistEdiListModel)

        val resp = PatEigibHistEdiListModel.getInstance().response
        if (ServiceUtil.isValidCode(resp!!.code)) {

            ReferralUtil.invokeEdiDialog(mAct,mEdiType)

        }

    }
    /**
     * Follows the same path as eligEdiCallback, using PatEligViewListModel's shared instance and
     * the eligibility view dialog, which takes no EDI type.
     */
    fun eligViewCallback ( caller:Any, model: Any){

        PatEligViewListModel.getInstance().setList(model as PatEligViewListModel)

        val resp = PatEligViewListModel.getInstance().response
        if (ServiceUtil.isValidCode(resp!!.code)) {

            ReferralUtil.invokeEligViewDialog(mAct)

        }

    }

    /**
     * Builds the label "Coverage Status" + COLON in black, then one space, then the status span.
     * For example, false gives the black label, a space and then "Not Eligible" in red.
     */
    private fun getCovStatusStr(isEligible:Boolean):SpannableStringBuilder{

        val label = "Coverage Status"+ Constants.COLON
        val colorn: Int = Color.BLACK
        var status:String = "Eligible"

        val builder = SpannableStringBuilder()
        builder.append(TextUtils.getDiffClrSpanStr(label,colorn))
        builder.append(" ")

        if(!isEligible){
            status = "Not Eligible"
            builder.append(TextUtils.getDiffClrSpanStr(status,Color.RED))
        }else{
            builder.append(TextUtils.getDiffClrSpanStr(status,Color.BLACK))
        }
        return builder

    }

    private fun getDiffTextFont(lText:String ,rText:String?): Spanned {

        return TextUtils.getDifferentFontText(lText+ Constants.COLON,rText)

    }


    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Reads straight from mDataList, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    public fun getItem(position:Int):PatEligibHistory{
        return mDataList.get(position)
    }

    /**
     * Looks up every TextView once when the holder is created, so onBindViewHolder only sets text
     * and listeners.
     */
    class RowViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

        val planTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_plan)
        val dosTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_dos)
        val priorityTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_priority)
        val serviceTypeTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_service_type)
        val eligDateTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_elig_date)
        val copayTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_copay)
        val deductibleTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_deductible)
        val providerTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_provider)
        val statusTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_status)
        val covStatusTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_cov_status)

        val viewTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_view)
        val view270Tv: TextView = ListItemUtil.getTV(itemView, R.id.tv_view_270)
        val view271Tv: TextView = ListItemUtil.getTV(itemView, R.id.tv_view_271)
    }


}
