/*
 * Hosts a two-tab pager, CONTACTS and RECENT, over one shared ContactsFragment and one shared
 * RecentChatFragment, with a collapsible search box and a create-group button. onViewCreated
 * builds the views, the pager and the tab strip. The search watcher forwards typed text to the
 * contacts tab's adapter. The fragment registers itself with ComManager as the incoming-message
 * listener in onStart and onResume, and clears that listener with null in onPause and
 * onDestroyView. While registered, each new message posts a refresh of the RECENT tab's label to
 * the UI thread.
 */
package communication.fragments;

import activities.MainActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.interfaces.InComingMessageListener;
import communication.models.CallInProgressModel;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.PagerUtil.PagerTabUtil;

public class ContactsPagerFragment extends BaseFragment {
    /**
     * Static, so every instance writes the same field. onPause reads it to hide the keyboard.
     */
    public static EditText mSearchEditText;
    /**
     * Index order matters: position 0 is the contacts page and the only one the search watcher
     * filters, and index 1 is the tab that receiveNewMessage refreshes.
     */
    private final String[] QB_TAB_TITLES = {"CONTACTS", "RECENT"};
    private ImageView mCreateGroupImgV;
    private QBPagerAdapter mPagerAdapter;
    private ViewPager mTabPager;
    private PagerSlidingTabStrip mPagerTabStrip;
    private ContactsFragment mContactsFragment;
    private RecentChatFragment mRecentFragment;
    /**
     * True while the bottom search layout is hidden. It starts true in onViewCreated, and each tap
     * on the show-search icon flips it.
     */
    private boolean mIsSearchHide;

    public static ContactsPagerFragment newInstance() {
        return new ContactsPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clears any call-in-progress data each time this fragment is created.
        CallInProgressModel.getInstance().onClearData();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMUtil.setSearchSelected(false);
        IMUtil.hideKeyboard(mSearchEditText);
        // Detaches the recent tab's progress listener, so it stops while this screen is paused.
        removeRecentService();
        ComManager.getInstance(getActivity()).setInComingMessageListener(null);
    }

    private void removeRecentService() {
        if (null != mRecentFragment) {
            mRecentFragment.removeProgressListener();
        }
    }

    @Override
    public void onDestroyView() {
        removeRecentService();
        ComManager.getInstance(getActivity()).setInComingMessageListener(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The recent fragment is assigned in onViewCreated, which runs before onStart, so the null
        // check only matters if the view was never created.
        if (mRecentFragment != null) {
            mRecentFragment.mIsCallForProgress = false;
            mRecentFragment.startDialogInProgressTime(0);
        }
        addIncomingMsgListener();
    }

    private void addIncomingMsgListener() {
        if (isValidAct()) {
            ComManager.getInstance(getAct()).setInComingMessageListener(mInComingMessageListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addIncomingMsgListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qb_fragment_parent, container, false);
    }

    /**
     * Called after onCreateView. It wires the search box, the create-group icon and the pager.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mContactsFragment = ContactsFragment.getInstance();
        mRecentFragment = RecentChatFragment.getInstance();
        mSearchEditText = mAQuery.id(R.id.editTextSearchContact).getEditText();
        mCreateGroupImgV = mAQuery.id(R.id.imageViewCreateGroup).getImageView();
        mTabPager = (ViewPager) view.findViewById(R.id.ViewPager);
        mSearchEditText.addTextChangedListener(mSearchTextWatcher);
        mCreateGroupImgV.setOnClickListener(mCreateGroupListener);
        // INVISIBLE rather than GONE keeps the icon's layout space when the ACL denies group
        // creation.
        mCreateGroupImgV.setVisibility(GlobalACLModel.getInstance().isCreateGroup() ? View.VISIBLE : View.INVISIBLE);
        mIsSearchHide = true;
        // The search area starts collapsed, which matches mIsSearchHide being set to true just
        // above.
        mAQuery.id(R.id.bottomSearchLayout).animate(R.anim.zoom_away).gone();
        mAQuery.id(R.id.showSearchImageView).clicked(v -> {
            if (mIsSearchHide) {
                mIsSearchHide = false;
                IMUtil.startNearAnimation(getActivity(), mSearchEditText, mAQuery.id(R.id.bottomSearchLayout).getView());
                mAQuery.id(R.id.bottomSearchLayout).visible();
            } else {
                mIsSearchHide = true;
                IMUtil.setZoomAwayAnimation(getActivity(), mSearchEditText, mAQuery.id(R.id.bottomSearchLayout).getView());
            }
        });
        mPagerAdapter = new QBPagerAdapter(getChildFragmentManager(), QB_TAB_TITLES);
        mTabPager.setAdapter(mPagerAdapter);
        mPagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        mPagerTabStrip.setViewPager(mTabPager);
        PagerTabUtil.setPagerListener(mPagerTabStrip);
        // Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild its
        // pages.
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the group creation screen inside MainActivity's child container.
     */
    private final View.OnClickListener mCreateGroupListener = v -> {
        MainActivity.replaceChildFragment(getActivity(), CreateGroupFragment.getInstance());
    };

    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // While the keyword is non-empty, filtering only reaches ContactsFragment when the
            // pager is on position 0. Text typed on the RECENT tab is not forwarded.
            if (s.length() > 0) {
                String keyword = s.toString();
                // Only the contacts tab supports filtering
                if (mTabPager.getCurrentItem() == 0) {
                    if (mContactsFragment != null) {
                        mContactsFragment.setupAdapter(keyword);
                    }
                }
            } else {
                // Clearing the box resets the contacts list with a null keyword, then forces a
                // pager refresh.
                if (mContactsFragment != null) {
                    mContactsFragment.setupAdapter(null);
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns the two preallocated fragments rather than creating new ones. The tab count equals
     * the title array length, which is 2 here.
     */
    private class QBPagerAdapter extends FragmentStatePagerAdapter {

        final private int NumbOfTabs;
        private final CharSequence[] Titles;

        QBPagerAdapter(final FragmentManager fm, final CharSequence mTitles[]) {
            super(fm);
            this.Titles = mTitles;
            this.NumbOfTabs = mTitles.length;
        }

        @Override
        public Fragment getItem(final int position) {
            // Any position other than 0 maps to the recent fragment.
            if (position == 0) {
                return mContactsFragment;
            } else {
                return mRecentFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as changed makes notifyDataSetChanged destroy and
            // re-instantiate the pages instead of keeping the existing ones.
            return POSITION_NONE;
        }
    }

    private final InComingMessageListener mInComingMessageListener = new InComingMessageListener() {

        @Override
        public void receiveNewMessage(final String dialogId, final String message, final Integer senderId) {
            // Skipped when the fragment is detached. Otherwise the work is posted through
            // mUiHandler so the tab strip is only touched on the UI thread.
            if (getActivity() != null) {
                mUiHandler.post(() -> {
                    // The tab strip's first child is the layout that holds the tab views. Index 1
                    // is the RECENT tab.
                    LinearLayout ll = (LinearLayout) mPagerTabStrip.getChildAt(0);
                    PagerTabUtil.setupTabText(ll, 1);
                });
            }
        }

        @Override
        public void receiveNewMsgError(String dialogId, Exception exception, String messageId, Integer senderId) {
        }
    };

}
