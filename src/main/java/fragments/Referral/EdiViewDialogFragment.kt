/*
 * Shows one stored EDI transaction text in a read-only dialog and lets the user copy it.
 * newInstance packs a PatEligibHistEdi and an EDI type into the fragment arguments, and onCreate
 * unpacks them before any view exists. onViewCreated then binds mDetailsTv through handleUI, fills
 * it from getEDIText and sets the title from getTitle. It also turns the Cancel button into a Copy
 * action that reads back whatever text mDetailsTv holds at click time.
 */
package fragments.Referral

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.androidquery.AQuery
import com.example.example.PatEligibHistEdi
import fragments.Referral.service.ReferralService
import kotlinx.coroutines.runBlocking
import org.evsarix.carecinch.R
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.keyboard.KeyBoardUtil

class EdiViewDialogFragment: DialogFragmentBase() {

    private lateinit var mRefService: ReferralService
    private var mItemData: PatEligibHistEdi? = null
    private lateinit var mType: EDI
    private var aQuery: AQuery? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        if(isValidArgs()) {
            // The "key" argument is kept only if it is a PatEligibHistEdi. Otherwise mItemData
            // stays null and getEDIText falls back to NONE.
            arguments!!.getSerializable("key").also {
                mType = arguments!!.getSerializable("direction_key") as EDI
                if (it is PatEligibHistEdi) {
                    mItemData = it
                }
            }
        }
        mRefService = ReferralService(act as Activity)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edi_view_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        aQuery = AQuery(view)
        // This must run before the Copy handler can fire, because that handler reads mDetailsTv,
        // which initViews assigns.
        handleUI(view)
        view.findViewById<TextView>(R.id.tv_title).text = getTitle()
        view.findViewById<View>(R.id.img_cross).setOnClickListener {
            dismiss()
        }
        // Save is hidden and Cancel is relabelled Copy, so the dialog offers no way to edit the
        // text.
        view.findViewById<View>(R.id.btnSave).visibility = View.GONE
        aQuery?.id(R.id.btnCancel)?.text("Copy")?.clicked {
            KeyBoardUtil.copyToClipBoard(act, NONE, mDetailsTv.text.toString())
            showToast("Copied to clipboard")
        }
    }

    fun getTitle(): String {
        // Any value other than EDI_270, which here can only be EDI_271, gives "EDI 271".
        return if(mType == EDI.EDI_270) "EDI 270" else "EDI 271"
    }

    fun getEDIText(): String {
        // A null item or a null patientEligibility yields NONE. If the selected str270 or str271
        // is null, the !! throws a NullPointerException.
        return mItemData?.patientEligibility?.let {
            if(mType == EDI.EDI_270) {
                TextUtils.getValidText(it.str270!!)
            } else {
                TextUtils.getValidText(it.str271!!)
            }
        }?: NONE
    }

    /**
     * This is lateinit and is set only in initViews, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDetailsTv: TextView

    private fun handleUI(view: View) {
        // initViews does not suspend, so runBlocking just runs it at once on the calling thread,
        // and applyBLogic then sees mDetailsTv assigned.
        runBlocking {
            initViews(view)
        }
        applyBLogic()
    }

    private fun initViews(rootView: View) {
        mDetailsTv = rootView.findViewById(R.id.tv_details)
    }

    private fun applyBLogic() {
        mDetailsTv.text = getEDIText()
    }

    override fun onStart() {
        super.onStart()
        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Both values go into the arguments Bundle rather than into fields, so the framework
         * restores them when it recreates the fragment.
         */
        fun newInstance(data: PatEligibHistEdi?, type: EDI): EdiViewDialogFragment {
            val fragment = EdiViewDialogFragment()
            val args = Bundle()
            args.putSerializable("key", data)
            args.putSerializable("direction_key", type)
            fragment.arguments = args
            return fragment
        }
    }
}
