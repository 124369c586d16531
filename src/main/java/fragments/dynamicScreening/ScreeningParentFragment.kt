/*
 * Hosts the screening tabs in a ViewPager linked to a TabLayout. onCreate reads the navigation
 * direction from the arguments. onViewCreated first builds mPagerData and then the pager adapter
 * from it, so the two calls must stay in that order. The screening list tab is always added; the
 * pediatric developmental milestones tab is added only when AppData reports isPediatricDevHist,
 * and it receives the stored direction.
 */
package fragments.dynamicScreening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import fragments.BaseFragment
import fragments.dynamicForms.DynamicFormsUtil
import org.evsarix.carecinch.R
import util.utilities.AppData
import util.utilities.PagerUtil.PagerObjectModel
import util.utilities.PagerUtil.PagerTabUtil

class ScreeningParentFragment : BaseFragment() {

    private var mPagerData: ArrayList<PagerObjectModel>? = null
    private var mTabLayout: TabLayout? = null
    private var mScreeningPager: ViewPager? = null
    /**
     * Defaults to NONE when no arguments arrive, and is passed on unchanged to
     * PediatricDevListFragment.
     */
    private var mNavigationDirections: String

    init {
        mNavigationDirections = NONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs()) {
            mNavigationDirections = getArgDirStr()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screeing_parent, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        setupPagerData()
        setupPagerView(rootView)
    }

    private fun setupPagerView(rootView: View) {
        mScreeningPager = PagerTabUtil.getViewPager(rootView)
        mScreeningPager!!.adapter = null
        // The adapter uses childFragmentManager, so the tab fragments are managed by this fragment
        // rather than by the activity.
        mScreeningPager!!.adapter = PagerTabUtil.getInstance().getTabPagerAdapter(childFragmentManager, mPagerData)
        // Keeps up to three pages on each side of the current one alive; with at most two tabs,
        // both stay loaded.
        mScreeningPager!!.offscreenPageLimit = 3
        mTabLayout = PagerTabUtil.setupPagerTabLayout(rootView, mScreeningPager)
    }

    /**
     * Tabs get positions 0 and 1 in the order they are added; the second exists only for pediatric
     * developmental history.
     */
    private fun setupPagerData() {
        mPagerData = ArrayList()
        val dynamicListPagerObject = PagerObjectModel()
        dynamicListPagerObject.name = "Screening"
        dynamicListPagerObject.position = 0
        dynamicListPagerObject.fragment = DynamicScreeningListFragment.newInstance(
            DynamicFormsUtil.DIRECT_LIST) as Fragment
        // Each tab fragment asks to contribute to the options menu.
        dynamicListPagerObject.fragment.setHasOptionsMenu(true)
        mPagerData!!.add(dynamicListPagerObject)
        if (AppData.getInstance().isPediatricDevHist()) {
            val pediatricDevListPagerObject = PagerObjectModel()
            pediatricDevListPagerObject.name = "Pediatric Developmental Milestones"
            pediatricDevListPagerObject.position = 1
            pediatricDevListPagerObject.fragment = PediatricDevListFragment.getInstance(
                mNavigationDirections) as Fragment
            pediatricDevListPagerObject.fragment.setHasOptionsMenu(true)
            mPagerData!!.add(pediatricDevListPagerObject)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(direction: String): ScreeningParentFragment {
            val fragment = ScreeningParentFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }
}
