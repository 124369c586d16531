/*
 * Shows the shared smart phrase list with checkboxes and, on Import, hands the text of the checked
 * phrases to a listener set by the caller. onViewCreated builds the list straight from
 * SmartPhraseModel when its data is valid, or asks SmartPhraseUtil to fetch it; each successful
 * load rebuilds the adapter. Check state is stored on the SmartPhrase objects in the model's list,
 * so getSelectedText reads it from the model, not from the views. Adding, editing and deleting go
 * through AddSmartPhraseFragment or SmartPhraseUtil, and each ends in a forced reload.
 */
package fragments.encounter.providerNote.smartPhrase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.NuanceCommentsFragment
import fragments.encounter.providerNote.ProblemAssessmentFragment
import fragments.encounter.providerNote.smartPhrase.models.SmartPhrase
import fragments.encounter.providerNote.smartPhrase.models.SmartPhraseModel
import org.evsarix.carecinch.R
import util.utilities.Constants
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.RecyclerViewAdapter
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil

class SmartPhraseFragment : BaseFragment() {

    private var mPhrasesRv: RecyclerView? = null
    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var mRvAdapter: RecyclerViewAdapter<SmartPhrase>? = null
    private var mDoneListener: NuanceCommentsFragment.CommentDoneListener? = null

    // strings
    private val mOptions = "More Options"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The util calls below find their views through mAQuery, so it is bound to the inflated
        // view first.
        mAQuery = AQuery(act as Activity, view)
        // initialization
        mPhrasesRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN)
        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.documentSwipeView)
        // setting listeners
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeLayout) { loadPhraseList(false) }
        // A null phrase opens the add screen for a new entry.
        RecyclerViewUtil.setFloatingListener(mAQuery) { invokeAddScreen(null) }
        // other settings

        RefreshLayoutUtil.setRefreshScrollListener(mPhrasesRv, mSwipeLayout)
        // Valid cached data skips the network call; otherwise the list is fetched with a progress
        // dialog.
        if (SmartPhraseModel.getInstance().isValidData) {
            setPhraseAdapter()
        } else {
            loadPhraseList(true)
        }

        showView(mAQuery, R.id.llBottomButtons)

        mAQuery.id(R.id.btnCancel).text("Close").clicked { popupBack() }
        // The listener is optional; without one, Import just closes the screen.
        mAQuery.id(R.id.btnSave).text("Import").clicked {
            mDoneListener?.onDoneClick(getSelectedText())
            popupBack()
        }
    }

    /**
     * Whether the phrase is new (null) or existing, a done add screen triggers a forced refetch
     * with progress so the list shows the saved result.
     */
    private fun invokeAddScreen(smartPhrase: SmartPhrase?) {
        val addFrag = AddSmartPhraseFragment.getInstance(smartPhrase)
        addFrag.setOnDoneListener {
            loadPhraseList(true)
        }
        pushScreen(addFrag)
    }

    /**
     * forceLoad is true, so this always goes to the network; the callback runs only when the
     * response gives valid data, so on failure the swipe spinner is not stopped here.
     */
    private fun loadPhraseList(progress: Boolean) {
        SmartPhraseUtil.getInstance().loadPhrases(act, progress, true) {
            setPhraseAdapter()
            RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
        }
    }

    private fun setPhraseAdapter() {
        val list = SmartPhraseModel.getInstance().phaseAllList
        if (mPhrasesRv != null) {
            if (ListUtil.isValidList(list)) {

                // Checks are cleared on every rebuild because they live on the shared model items,
                // and an earlier selection would otherwise show again and be imported.
                for (item in list) {
                    item.isChecked = false
                }

                mRvAdapter = object : RecyclerViewAdapter<SmartPhrase>(list) {

                    override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                        val view = ListItemUtil.getInflatedLayout(act as Context, R.layout.phrase_list_item, parent)
                        return ProblemAssessmentFragment.ItemViewHolder(view)
                    }

                    override fun onBindData(holder: RecyclerView.ViewHolder?, itemData: SmartPhrase?) {
                        itemData?.let {
                            val viewHolder = (holder as ProblemAssessmentFragment.ItemViewHolder)
                            TextUtils.setItemLabelText(viewHolder.titleTv, it.title, "(${it.keywords})")
                            TextUtils.setListItemTvText(viewHolder.descTv, it.phraseText)
                            viewHolder.itemCheckBox.isChecked = it.isChecked
                            // Copies the box's new state into the item so getSelectedText sees it.
                            viewHolder.itemCheckBox.setOnClickListener { _ ->
                                itemData.isChecked = viewHolder.itemCheckBox.isChecked
                            }

                            // A row tap toggles from the item's state: an unchecked item becomes
                            // checked in both the box and the item.
                            viewHolder.itemView.setOnClickListener { _ ->
                                viewHolder.itemCheckBox.isChecked = !itemData.isChecked
                                itemData.isChecked = viewHolder.itemCheckBox.isChecked
                            }

                            // Returning true consumes the long press, so the row tap handler does
                            // not also toggle the check.
                            viewHolder.itemView.setOnLongClickListener {
                                showMoreOptions(itemData)
                                true
                            }

                        }
                    }
                }
                mPhrasesRv?.adapter = mRvAdapter
                mRvAdapter?.notifyDataSetChanged()
                RecyclerViewUtil.setRecyclerSetting(act, mPhrasesRv)
                // A non-empty list clears the empty-view text to NONE.
                Util.setListViewEmptyViewText(mAQuery, NONE)
            } else {
                mPhrasesRv?.adapter = null
                Util.setListViewEmptyViewText(mAQuery, "No Phrase found")
            }
        }
    }

    /**
     * Edit opens the add screen with itemData.clone(); Delete asks through deleteDialog, then
     * deletes by id and, on success, shows the general message and forces a reload.
     */
    fun showMoreOptions(itemData: SmartPhrase) {
        val strings = ArrayList<String>()
        strings.add("Edit")
        strings.add("Delete")
        DialogUtil.showOptionsDialog(act, mOptions, strings) { position ->
            if (strings[position] == "Edit") {
                invokeAddScreen(itemData.clone())
            } else if (strings[position] == "Delete") {
                deleteDialog {
                    SmartPhraseUtil.getInstance().performDelete(act, itemData.id) {
                        showToast(Constants.getGeneralMsg())
                        loadPhraseList(true)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_documentslist, container, false)
    }

    fun setOnDoneListener(doneListener: NuanceCommentsFragment.CommentDoneListener?) {
        mDoneListener = doneListener
    }

    /**
     * Joins the checked items in list order, each followed by Constants.NEW_LINE: with A and C
     * checked the result is A's text, NEW_LINE, C's text, NEW_LINE. Returns NONE when nothing is
     * checked or the list is invalid.
     */
    fun getSelectedText(): String {
        var text = NONE
        val list = SmartPhraseModel.getInstance().phaseAllList
        if (ListUtil.isValidList(list)) {
            for (item in list) {
                if (item.isChecked) {
                    text += "${item.phraseText}${Constants.NEW_LINE}"
                }
            }
        }
        return text
    }

    override fun onStart() {
        super.onStart()
        setTitleBarBelowText("Smart Phrases List")
    }

    override fun onStop() {
        hideTitleBarBelowTv()
        super.onStop()
    }

    override fun onDestroyView() {
        try {
            // Exceptions are swallowed so super.onDestroyView still runs.
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
        } catch (ignore: Exception) {
        }
        super.onDestroyView()
    }

    companion object {
        @JvmStatic fun newInstance() = SmartPhraseFragment()
    }

}
