/*
 * Shows a form for adding or editing a smart phrase, where getInstance passes the phrase to edit
 * in the arguments under indexKey. onCreate restores that phrase or starts a blank SmartPhrase,
 * and a phrase with a valid id switches the button and title bar text to Update. Save needs a
 * title, keyword and description, copies them into the phrase and hands it to
 * SmartPhraseUtil.performAdd. When the general code is valid it notifies the done listener and
 * pops back. Existing values are put into the fields after a short delay once the views are built.
 */
package fragments.encounter.providerNote.smartPhrase

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.encounter.providerNote.smartPhrase.models.SmartPhrase

import interfaces.OnDoneListener

import java.io.Serializable

import org.evsarix.carecinch.R

import util.utilities.AppData
import util.utilities.Constants
import util.utilities.Util
import util.utilities.keyboard.KeyBoardUtil
import util.utilities.volley.ServiceUtil

/**
 * This Fragment is used to add Smart Phrase and edit Smart Phrase
 */

class AddSmartPhraseFragment : BaseFragment() {

    private var mDescEt: EditText? = null
    private var mKeywordEt: EditText? = null
    private var mTitleEt: EditText? = null
    private var mSmartPhrase: SmartPhrase? = null
    private var mDoneListener: OnDoneListener? = null

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidArgs()) {
            // The safe cast leaves mSmartPhrase null when the argument is missing or of another
            // type, and the next step then replaces it with a blank phrase.
            mSmartPhrase = requireArguments().getSerializable("indexKey") as? SmartPhrase
        }
        if (mSmartPhrase == null) {
            mSmartPhrase = SmartPhrase()
        }
    }

    /**
     * Edit mode depends only on the phrase id. A phrase without a valid id is treated as a new one
     * to add.
     */
    private val isValidForEdit: Boolean
        get() = mSmartPhrase != null && isTextValid(mSmartPhrase!!.id)

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_smart_phrase, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // AQuery must be bound to the inflated view before the inputs below are looked up through
        // it.
        mAQuery = AQuery(getAct() as Activity, view)
        mTitleEt = Util.getFloatingLabelInput(mAQuery, "Title", R.id.title_edittext, 0, true)
        mKeywordEt = Util.getFloatingLabelInput(mAQuery, "Keyword", R.id.keywords_edittext, 0, true)
        mDescEt = Util.getFloatingLabelCommentInput(mAQuery, "Description", R.id.desc_edittext, true)
        Util.setInputTextLength(mDescEt, 1000)
        Util.setEtForComment(getAct() as Activity, mDescEt)
        showView(mAQuery, R.id.llBottomButtons)
        (mAQuery.id(R.id.btnCancel) as AQuery).clicked { view1 ->
            KeyBoardUtil.hideKeyboard(mTitleEt)
            popupBack()
        }
        (mAQuery.id(R.id.btnSave).text(saveText) as AQuery).clicked { view1 ->
            if (!isTextValid(getFieldText(mTitleEt))) {
                showToast("Title is empty")
                return@clicked
            }
            if (!isTextValid(getFieldText(mKeywordEt))) {
                showToast("Keyword is empty")
                return@clicked
            }
            if (!isTextValid(getFieldText(mDescEt))) {
                showToast("Description is empty")
                return@clicked
            }
            if (mSmartPhrase != null) {
                mSmartPhrase!!.title = getFieldText(mTitleEt)
            }
            if (mSmartPhrase != null) {
                mSmartPhrase!!.keywords = getFieldText(mKeywordEt)
            }
            if (mSmartPhrase != null) {
                mSmartPhrase!!.phraseText = getFieldText(mDescEt)
            }
            // The callback always toasts the general message, but it fires the done listener and
            // closes the form only when ServiceUtil reports a valid general code. A rejected save
            // keeps the user's input on screen.
            SmartPhraseUtil.getInstance().performAdd(getAct(), mSmartPhrase) {
                showToast(Constants.getGeneralMsg())
                if (ServiceUtil.isGeneralCodeValid()) {
                    if (mDoneListener != null) {
                        mDoneListener!!.performDone()
                    }
                    KeyBoardUtil.hideKeyboard(mTitleEt)
                    popupBack()
                }
            }
        }

        /*Set record to the views if it is exist*/mUiHandler.postDelayed({
            // Runs 450 ms after onViewCreated. Each field is filled only when the phrase has text
            // for it, so a new phrase leaves the fields as they were built.
            if (isTextValid(mSmartPhrase?.title) && mTitleEt != null) {
                mTitleEt!!.setText(mSmartPhrase?.title)
            }
            if (isTextValid(mSmartPhrase?.keywords) && mKeywordEt != null) {
                mKeywordEt!!.setText(mSmartPhrase?.keywords)
            }
            if (isTextValid(mSmartPhrase?.phraseText) && mDescEt != null) {
                mDescEt!!.setText(mSmartPhrase?.phraseText)
            }
        }, 450L)
    }

    /**
     * Shared by the save button and the title bar in onStart, so both agree: Update for a phrase
     * with a valid id, Add otherwise.
     */
    private val saveText: String
        get() = if (isValidForEdit) "Update" else "Add"

    @Override
    public override fun showHideKeyboard(isShown: Boolean) {
        // Passes keyboard visibility to handleKeyboard along with the bottom button bar id.
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    override fun onStart() {
        super.onStart()
        setTitleBarBelowText(saveText + " Smart Phrase")
    }

    override fun onStop() {
        // Removes the title bar text set in onStart before the base onStop runs.
        hideTitleBarBelowTv()
        super.onStop()
    }

    /**
     * Optional; if it stays null, a successful save just closes the form.
     */
    fun setOnDoneListener(doneListener: OnDoneListener?) {
        mDoneListener = doneListener
    }

    companion object {
        /*Creates the fragment with the smart phrase to edit, if any*/
        @JvmStatic
        fun getInstance(smartPhrase: SmartPhrase?): AddSmartPhraseFragment {
            val addSmartPhraseFragment = AddSmartPhraseFragment()
            val bundle = Bundle()
            // A null phrase is stored as null, which onCreate turns into a blank phrase for
            // adding.
            bundle.putSerializable("indexKey", smartPhrase as? Serializable)
            addSmartPhraseFragment.setArguments(bundle)
            return addSmartPhraseFragment
        }
    }
}
