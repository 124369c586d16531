/*
 * Shows a form for adding or updating a patient alert, with spinners for type, alert and priority
 * plus a comments field, and submits it through PatAlertUtil. The selections are kept in the
 * shared AddPatAlertModel.instance, not in the fragment: onCreate may prefill it from the alert
 * passed in the arguments, spinner listeners write to it, and the save handler copies it onto the
 * PatAlert before calling performAdd. Spinner lists come from PatAlertMetaModel; when those are
 * not valid, setSpinnerData asks PatAlertUtil to load them and calls itself again from the
 * callback. A dialog lets the user create a new type, or a new alert under a type, after which the
 * spinners are rebuilt and the selections re-applied. Callers build the fragment through
 * getInstance and may register an OnDoneListener for a successful save.
 */
package fragments.patAlerts

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.patAlerts.models.AddPatAlertModel
import fragments.patAlerts.models.PatAlert
import fragments.patAlerts.models.PatAlertMetaModel
import interfaces.OnDoneListener
import java.io.Serializable
import org.evsarix.carecinch.R
import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.AppData
import util.utilities.AppHint
import util.utilities.Constants
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.keyboard.KeyBoardUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

class AddPatAlertFragment : BaseFragment() {

    /**
     * Alert being added or edited; after onCreate it is never null, because a blank PatAlert is
     * created when the arguments carry none.
     */
    private var mDataItem: PatAlert? = null
    private var mTypeSp: MaterialSpinner? = null
    private var mAlertTypeSp: MaterialSpinner? = null
    private var mPrioritySp: MaterialSpinner? = null
    private var mCommentsEt: EditText? = null
    /**
     * Set to null after it runs once, so a later save callback on this instance does not call it
     * again.
     */
    private var mDoneListener: OnDoneListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidArgs()) {
            val bundle = requireArguments()
            // Same key that getInstance writes; a missing value or any value that is not a
            // PatAlert counts as no alert.
            val b = bundle.getSerializable("indexKey")
            mDataItem = if (b is PatAlert) b else null
        }
        // Prefill runs only for a passed-in alert and only while the shared model has no id, so a
        // model that already holds an id keeps its current selections.
        if (mDataItem == null) {
            mDataItem = PatAlert()
        }else if (AddPatAlertModel.instance.id == null){
            // Prefill the shared form model from the alert being edited
            AddPatAlertModel.instance.id = mDataItem!!.id
            // The type is looked up from metadata by id, which also brings its typeAlerts list for
            // populateTypeAlert; when the found type has no id, the alert's own type id and name
            // are written onto it.
            AddPatAlertModel.instance.alertType = PatAlertMetaModel.getInstance().getTypeById(mDataItem!!.type_id)
            if (AddPatAlertModel.instance.alertType == null || AddPatAlertModel.instance.alertType!!.id == null){
                AddPatAlertModel.instance.alertType!!.id = mDataItem!!.type_id
                AddPatAlertModel.instance.alertType!!.name = mDataItem!!.type_name
            }
            // Alert and priority are built straight from the stored ids and names rather than
            // looked up, and setDefaultData later selects them by their toString() text.
            AddPatAlertModel.instance.typeAlert = PatAlertMetaModel.TypeAlert()
            AddPatAlertModel.instance.typeAlert!!.id = mDataItem!!.alert_id
            AddPatAlertModel.instance.typeAlert!!.name = mDataItem!!.alert_name
            AddPatAlertModel.instance.priority = PatAlertMetaModel.AlertPriority()
            AddPatAlertModel.instance.priority!!.id = mDataItem!!.priority_id
            AddPatAlertModel.instance.priority!!.value = mDataItem!!.priority_value
        }
    }

    private fun isValidForEdit(): Boolean {
        // Edit mode needs an id that passes isTextValid; the result picks the Update or Add label
        // in saveText.
        return mDataItem != null && isTextValid(mDataItem?.id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = R.layout.fragment_add_pat_alert
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All later id lookups through mAQuery are scoped to this fragment's root view.
        mAQuery = AQuery(act as Activity, view)
        mTypeSp = this.getSpinner("Type", R.id.alert_type_view, true, null)
        mAlertTypeSp = this.getSpinner("Alert", R.id.type_alert_view, true, null)
        mPrioritySp = this.getSpinner("Priority", R.id.alert_priority_view, true, null)
        mCommentsEt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.alert_comments_edittext, false)
        // Each spinner container has its own spinner_add_imageview, so searching inside the
        // container finds the right plus button: true adds a type, false adds an alert.
        val im = mAQuery!!.id(R.id.alert_type_view).view.findViewById<ImageView>(R.id.spinner_add_imageview)
        im.visibility = View.VISIBLE
        im.setOnClickListener { addAlertType(true) }

        val alIm = mAQuery!!.id(R.id.type_alert_view).view.findViewById<ImageView>(R.id.spinner_add_imageview)
        alIm.visibility = View.VISIBLE
        alIm.setOnClickListener { addAlertType(false) }

        // Comments are capped at 1000 characters here, while the add dialog allows 5000.
        Util.setInputTextLength(mCommentsEt, 1000)
        Util.setEtForComment(act as Activity, mCommentsEt)
        showView(mAQuery, R.id.llBottomButtons)
        mAQuery!!.id(R.id.btnCancel).clicked {
            KeyBoardUtil.hideKeyboard(mCommentsEt)
            popupBack()
        }

        // Checks run in order type, alert, priority, and the first missing one shows a toast and
        // stops the save; comments are optional.
        mAQuery!!.id(R.id.btnSave).text(saveText).clicked {
            when {
                AddPatAlertModel.instance.alertType == null -> showToast("Please choose alert type")
                AddPatAlertModel.instance.typeAlert == null -> showToast("Please choose type alert")
                AddPatAlertModel.instance.priority == null -> showToast("Please choose priority")
                else -> {
                    // Copies the shared selections onto mDataItem; comments are read from the
                    // field itself, not from the model.
                    if (mDataItem != null) {
                        mDataItem!!.type_id = AddPatAlertModel.instance.alertType!!.id
                    }
                    if (mDataItem != null) {
                        mDataItem!!.type_name = AddPatAlertModel.instance.alertType!!.name
                    }
                    if (mDataItem != null) {
                        mDataItem!!.alert_id = AddPatAlertModel.instance.typeAlert!!.id
                    }
                    if (mDataItem != null) {
                        mDataItem!!.alert_name = AddPatAlertModel.instance.typeAlert!!.name
                    }
                    if (mDataItem != null) {
                        mDataItem!!.priority_id = AddPatAlertModel.instance.priority!!.id
                    }
                    if (mDataItem != null) {
                        mDataItem!!.priority_value = AddPatAlertModel.instance.priority!!.value
                    }
                    if (mDataItem != null) {
                        mDataItem!!.comments = getFieldText(mCommentsEt)
                    }
                    // isLoadPending is set whatever the service returns. The screen closes only when
                    // the general code is valid.
                    PatAlertUtil.instance.performAdd(act, mDataItem) {
                        PatAlertUtil.instance.isLoadPending = true
                        showToast(ServiceUtil.getServiceMsg(Constants.getGeneralMsg()))
                        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
                            mDoneListener?.performDone()
                            KeyBoardUtil.hideKeyboard(mCommentsEt)
                            mDoneListener = null
                            popupBack()
                        }
                    }
                }
            }

        }
        // Lists and saved selections are applied 300 ms after the view is created; setDefaultData
        // runs right after setSpinnerData even when that call had to wait for a load.
        mUiHandler.postDelayed({
            setSpinnerData()
            setDefaultData()
        }, 300)
    }

    /**
     * With forType true a new alert type is created; with false a new alert is created under a
     * type chosen in the dialog, whose type spinner is shown only in that case.
     */
    private fun addAlertType(forType: Boolean) {
        val builder = AlertDialog.Builder(act as Context)
        val view: View = LayoutUtil.getLayoutInflater(act as Context).inflate(R.layout.add_alert_type_layout, null, false)
        val l = "Please enter ${if (forType) AppHint.ALERT_TYPE else AppHint.TYPE_ALERT}"
        val t = if (forType) "Add Type" else "Add Alert"
        val mAqr = AQuery(act as Activity, view)
        var alertType: PatAlertMetaModel.AlertType? = null
        val mCommentsEtd = Util.getFloatingLabelCommentInputNoFocus(mAqr, l, R.id.etDialogComment, false)
        mCommentsEtd!!.setText(TextUtils.getFormatText(NONE))
        Util.setInputTextLength(mCommentsEtd, 5000)
        val mTypeSp1 = SpinnerUtil.getCustomSpinnerForDialog(act, view, "Type", R.id.type_alert_add_view, true, null)
        mTypeSp1.visibility = if (forType) View.GONE else View.VISIBLE
        // The dialog's type choice is stored in the local alertType and never written to the
        // shared model.
        if (PatAlertMetaModel.getInstance().isValidAlertTypes()) {
            SpinnerUtil.setSpinnerAdapter(act as Context, mTypeSp1 as MaterialBetterSpinner, SpinnerUtil.getSpinnerData(PatAlertMetaModel.getInstance().response.data.alertTypes)) { clickedItem ->
                alertType = (clickedItem.dataItem as PatAlertMetaModel.AlertType)
            }
        }
        // Starts from the type already chosen in the main form, so an alert can be saved without
        // touching the dialog spinner.
        if (AddPatAlertModel.instance.alertType != null) {
            alertType = AddPatAlertModel.instance.alertType!!
            SpinnerUtil.setSpinnerDefaultData(mTypeSp1 as MaterialBetterSpinner, AddPatAlertModel.instance.alertType.toString())
        }
        builder.setView(view)
        mAqr.id(R.id.titleText).text(TextUtils.getValidText(t))
        val dialog: Dialog = builder.create()
        mAqr.id(R.id.btnSave).clicked {
            val text = TextUtils.getFieldText(mCommentsEtd)
            when {
                // An alert needs a parent type, and both kinds need text that passes isTextValid.
                !forType && alertType == null -> showToast("Please choose type before saving alert")
                !isTextValid(text) -> showToast("Please enter some text first")
                else -> {
                    KeyBoardUtil.hideKeyboard(mCommentsEtd)
                    dialog.cancel()
                    dialog.dismiss()
                    // NONE is passed as the parent id for a new type; after the server call,
                    // addType gets the same id and both spinners are rebuilt and re-selected so
                    // the new entry shows.
                    PatAlertUtil.instance.performAddType(act, forType, text, if (forType) NONE else alertType!!.id) {
                        PatAlertUtil.instance.addType(forType, if (forType) NONE else alertType!!.id)
                        setSpinnerData()
                        setDefaultData()
                    }
                }
            }
        }

        mAqr.id(R.id.btnCancel).clicked {
            KeyBoardUtil.hideKeyboard(mCommentsEtd)
            dialog.cancel()
            dialog.dismiss()
        }

        dialog.setOnCancelListener { KeyBoardUtil.hideKeyboard(mCommentsEtd) }
        // The dialog can close only through its Save or Cancel buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        DialogUtil.show(dialog, activity)
    }

    /**
     * Re-selects saved values; populateTypeAlert must follow the type selection so the alert
     * spinner lists that type's alerts before its own value is set.
     */
    private fun setDefaultData() {
        if (AddPatAlertModel.instance.alertType != null) {
            SpinnerUtil.setSpinnerDefaultData(mTypeSp as MaterialBetterSpinner, AddPatAlertModel.instance.alertType.toString())
            populateTypeAlert()
        }
        if (AddPatAlertModel.instance.typeAlert != null) {
            SpinnerUtil.setSpinnerDefaultData(mAlertTypeSp as MaterialBetterSpinner, AddPatAlertModel.instance.typeAlert.toString())
        }
        if (AddPatAlertModel.instance.priority != null) {
            SpinnerUtil.setSpinnerDefaultData(mPrioritySp as MaterialBetterSpinner, AddPatAlertModel.instance.priority.toString())
        }
        // Comments are restored only when the shared model holds some; the save handler shown here
        // does not write them to the model.
        if (AddPatAlertModel.instance.comments != null) {
            mCommentsEt?.setText(AddPatAlertModel.instance.comments)
        }
    }

    private fun setSpinnerData() {
        // Both lists must be valid before any adapter is set; otherwise loadFormData fetches them
        // and this method is called again from its callback.
        if (PatAlertMetaModel.getInstance().isValidAlertTypes() && PatAlertMetaModel.getInstance().isValidPriorityList()) {
            val mAlertTypes = SpinnerUtil.getSpinnerData(PatAlertMetaModel.getInstance().response.data.alertTypes)
            // Picking a type clears the alert spinner text and the model's typeAlert, since alerts
            // belong to one type, and then reloads the alert list for the new type.
            SpinnerUtil.setSpinnerAdapter(act as Context, mTypeSp as MaterialBetterSpinner, mAlertTypes) { clickedItem ->
                AddPatAlertModel.instance.alertType = (clickedItem.dataItem as PatAlertMetaModel.AlertType)
                SpinnerUtil.setSpinnerDefaultData(mAlertTypeSp as MaterialBetterSpinner, NONE)
                AddPatAlertModel.instance.typeAlert = null
                populateTypeAlert()
            }

            val mPriorityList = SpinnerUtil.getSpinnerData(PatAlertMetaModel.getInstance().response.data.priorityList)
            SpinnerUtil.setSpinnerAdapter(act as Context, mPrioritySp as MaterialBetterSpinner, mPriorityList) { clickedItem ->
                AddPatAlertModel.instance.priority = (clickedItem.dataItem as PatAlertMetaModel.AlertPriority)
            }
        } else {
            PatAlertUtil.instance.loadFormData(act) { setSpinnerData() }
        }
    }


    private fun populateTypeAlert() {
        val alertType = AddPatAlertModel.instance.alertType
        // The alert spinner lists only the alerts nested in the currently chosen type.
        val typeAlertList = alertType?.typeAlerts
        SpinnerUtil.setSpinnerAdapter(act as Context, mAlertTypeSp as MaterialBetterSpinner, SpinnerUtil.getSpinnerData(typeAlertList)) { clickedItem ->
            AddPatAlertModel.instance.typeAlert = (clickedItem.dataItem as PatAlertMetaModel.TypeAlert)
        }
    }

    /**
     * Computed on each read, so the label follows mDataItem's id at that moment.
     */
    private val saveText: String
        get() = if (isValidForEdit()) "Update" else "Add"

    override fun showHideKeyboard(isShown: Boolean) {
        // Passes the bottom button bar so keyboard handling can treat it when the keyboard shows
        // or hides.
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    override fun onStart() {
        super.onStart()
        // Gives "Update Patient Alert" or "Add Patient Alert".
        setTitleBarBelowText(saveText + " Patient Alert")
        addSpeechListeners()
    }


    override fun onStop() {
        hideTitleBarBelowTv()
        super.onStop()
    }

    private fun addSpeechListeners() {
        // Speech input on the comments field is turned on 450 ms after the fragment starts.
        mUiHandler.postDelayed(
                { enableSpeechViewDelay(mCommentsEt) }, 450L)
    }

    override fun onDestroyView() {
        // The NuanceUtil singleton is closed with the view, matching the speech setup done in
        // onStart.
        NuanceUtil.getInstance().close()
        super.onDestroyView()
    }

    fun setOnDoneListener(listener: OnDoneListener?) {
        mDoneListener = listener
    }

    companion object {
        @JvmStatic
        fun getInstance(smartPhrase: PatAlert?): AddPatAlertFragment {
            val frag = AddPatAlertFragment()
            val args = Bundle()
            args.putSerializable("indexKey", smartPhrase as? Serializable)
            frag.arguments = args
            return frag
        }
    }
}
