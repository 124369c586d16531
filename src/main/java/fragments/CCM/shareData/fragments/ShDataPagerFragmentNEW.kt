/*
 * Hosts the share-data screen as four paged tabs: Patient Data, Processing, Processed and Shared.
 * Each page is built as a fragment in onViewCreated, and the tab layout is then created from those
 * pages. The three list tabs are then located by their title text and kept in fields. Count
 * broadcasts received by myReceiver are written into each tab's badge. Because the badge setters
 * read those tab fields, counts only show between initTabs and onDestroyView, which nulls the
 * fields.
 */
package fragments.CCM.shareData.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import fragments.BaseFragment
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.Labs.LabsUtil

import org.evsarix.carecinch.R

import util.utilities.AppData
import util.utilities.LocalBroadcastUtil
import util.utilities.Logger
import util.utilities.PagerUtil.PagerObjectModel
import util.utilities.PagerUtil.PagerTabUtil
import util.utilities.navDrawer.NavToolBar

class ShDataPagerFragmentNEW : BaseFragment() {

    private var mDirection: String? = null
    private var mTabPagerAdapter: PagerTabUtil.TabPagerAdapter? = null
    private var mPagerDataList: ArrayList<PagerObjectModel>? = null
    private var mTabLayout: TabLayout? = null
    private var mProcessingTab: TabLayout.Tab? = null
    private var mProcessedTab: TabLayout.Tab? = null
    private var mSharedTab: TabLayout.Tab? = null

    //Broadcast
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.log("onReceive: $action")
            if ("processing_count".equals(action, ignoreCase = true)) {
                val counter = intent.getIntExtra("processing_count", 0)
                setProcessingCount(counter)
            } else if ("processed_count".equals(action, ignoreCase = true)) {
                val counter = intent.getIntExtra("processed_count", 0)
                setProcessedCount(counter)
            } else if ("shared_count".equals(action, ignoreCase = true)) {
                val counter = intent.getIntExtra("shared_count", 0)
                setSharedCount(counter)
            }
        }
    }

    /**
     * Nothing happens while mProcessingTab is unset, i.e. before initTabs or after onDestroyView.
     * For example, count 4 shows the badge with text "4" plus NONE, and count 0 or less hides it.
     */
    fun setProcessingCount(count: Int) {
        if (mProcessingTab != null && mProcessingTab!!.customView != null) {
            val customView = mProcessingTab!!.customView
            val tvBadge = customView!!.findViewById<TextView?>(R.id.tvBadge)

            tvBadge?.apply {
                text = count.toString() + NONE
                visibility = if (count <= 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Same badge rule as setProcessingCount, applied to the Processed tab.
     */
    fun setProcessedCount(count: Int) {
        if (mProcessedTab != null && mProcessedTab!!.customView != null) {
            val customView = mProcessedTab!!.customView
            val tvBadge = customView!!.findViewById<TextView?>(R.id.tvBadge)
            tvBadge?.apply {
                text = count.toString() + NONE
                visibility = if (count <= 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Same badge rule as setProcessingCount, applied to the Shared tab.
     */
    fun setSharedCount(count: Int) {
        if (mSharedTab != null && mSharedTab!!.customView != null) {
            val customView = mSharedTab!!.customView
            val tvBadge = customView!!.findViewById<TextView?>(R.id.tvBadge)
            tvBadge?.apply {
                text = count.toString() + NONE
                visibility = if (count <= 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Assumes the tab has a custom view containing tvBadge; otherwise this throws.
     */
    private fun hideBadge(tab: TabLayout.Tab) {
        val customView = tab.customView
        customView!!.findViewById<View>(R.id.tvBadge).visibility = View.GONE
    }

    /**
     * Tabs are found by title, so these strings must match the page names set in onViewCreated.
     * Matched badges start hidden until a count arrives. A tab with null text throws at the first
     * comparison.
     */
    private fun initTabs() {
        for (i in 0 until mTabLayout!!.tabCount) {
            val tab = mTabLayout!!.getTabAt(i)
            if (tab != null) {
                if (isEqualStr(tab.text!!.toString(), "Processing")) {
                    mProcessingTab = tab
                    hideBadge(tab)
                } else if (isEqualStr(tab.text.toString(), "Processed")) {
                    mProcessedTab = tab
                    hideBadge(tab)
                } else if (isEqualStr(tab.text.toString(), "Shared")) {
                    mSharedTab = tab
                    hideBadge(tab)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavToolBar.getInstance().hideTopMenuButton()
        mSelectedPatient = AppData.getInstance().selectedPatient
        mDirection = argDirStr
        // The receiver is registered here and again in onResume, and is unregistered in
        // onDestroyView.
        registerReceiver()

        LabsUtil.getInstance().loadSettings(
            mSelectedPatient,
            NONE,
            act, false,
            null
        )
    }

    private fun registerReceiver() {
        LocalBroadcastUtil.getInstance().registerLocalReceiver(
            act,
            myReceiver,
            "processing_count",
            "processed_count",
            "shared_count"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_data_share_pager, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        //set ViewPager
        val viewPager = PagerTabUtil.getViewPager(rootView)
        // Detaches any earlier adapter before a new page list and adapter are built.
        viewPager.adapter = null
        mPagerDataList = ArrayList()

        //Patient Data
        var model = PagerObjectModel().apply {
            name = "Patient Data"
            // This page must stay at index 0, because onActivityResult forwards results to
            // mPagerDataList[0].
            fragment = ShDataSelectionFragmentNEW.newInstance(mDirection, true, null, null)
        }
        mPagerDataList!!.add(model)

        //processing
        model = PagerObjectModel().apply {
            name = "Processing"
            fragment = ShDataProcessingListFragmentNEW.newInstance(NONE)
        }
        mPagerDataList!!.add(model)

        //processed
        model = PagerObjectModel().apply {
            name = "Processed"
            fragment = ShDataProcessedListFragmentNEW.newInstance(mDirection)
        }
        mPagerDataList!!.add(model)

        //Shared
        model = PagerObjectModel().apply {
            name = "Shared"
            fragment = ShDataSharedListFragmentNEW.newInstance(NONE)
        }
        mPagerDataList!!.add(model)

        // The adapter uses childFragmentManager, so the page fragments are children of this
        // fragment.
        mTabPagerAdapter =
            PagerTabUtil.getInstance().getTabPagerAdapter(childFragmentManager, mPagerDataList)
        viewPager.adapter = mTabPagerAdapter

        //TabLayout
        mTabLayout = PagerTabUtil.setupPagerTabLayout(rootView, viewPager)
        // With four pages, a limit of 3 keeps every page alive whichever page is showing.
        viewPager.offscreenPageLimit = 3
        initTabs()

        // Called after initTabs, so the badge tabs are already bound when this runs.
        ShDataUtilNEW.getInstance().getUpdatedLists(act)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Patient Data page receives activity results; the other pages get none from
        // here.
        val fragment = mPagerDataList!![0].fragment as Fragment
        if (fragment is ShDataSelectionFragmentNEW) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        mSelectedPatient = AppData.getInstance().selectedPatient
        registerReceiver()
    }

    override fun onDestroyView() {
        LocalBroadcastUtil.getInstance().unregisterReceiver(act, myReceiver)
        // Nulling the tab fields makes later count broadcasts no-ops instead of touching a
        // destroyed view.
        mTabLayout = null

        mProcessedTab = null
        mProcessingTab = null
        mSharedTab = null
        super.onDestroyView()
    }

    override fun onCustomBackPress() {
        super.onCustomBackPress()
    }

    companion object {
        fun newInstance(direction: String?): ShDataPagerFragmentNEW {
            // The direction is stored through putArgDirStr and read back as argDirStr in onCreate.
            val args = putArgDirStr(null, direction)
            val fragment = ShDataPagerFragmentNEW()
            fragment.arguments = args
            return fragment
        }
    }
}
