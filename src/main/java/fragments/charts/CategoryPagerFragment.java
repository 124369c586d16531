/*
 * Shows a drill-down of lab categories as a stack of pages in a ViewPager, with a horizontal row
 * of breadcrumb titles above it. Each level is a CustomLabCategory in mPagerDataSequence, and its
 * index equals mCurrentPosition at the time it was added. A click from a LabsCategoryFragment
 * either opens LabTrendsActivity or goes one level deeper: mCurrentPosition is incremented and
 * that category's children are requested. The categories callback copies the shared
 * LabCategoriesModel singleton into a new level and then clears it. Back presses and breadcrumb
 * taps pop levels off the end, and the pager adapter is rebuilt.
 */
package fragments.charts;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Labs.AddLabPagerFragment;
import fragments.charts.interfaces.PassingClickListener;
import fragments.charts.models.CustomLabCategory;
import fragments.charts.models.LabCategory;

import interfaces.CategorySubMenuBackListener;

import java.util.ArrayList;

import models.Labs.LabCategoriesModel;
import models.Labs.LabDataModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class CategoryPagerFragment extends BaseFragment implements PassingClickListener, CategorySubMenuBackListener {

    private ViewPager mLabsViewPager;
    private LabCatsPagerAdapter mLabCatsPagerAdapter;
    /**
     * One entry per drill-down level. Index 0 is the top-level list and the last index is the
     * deepest page shown.
     */
    private ArrayList<CustomLabCategory> mPagerDataSequence = new ArrayList<CustomLabCategory>();
    private HorizontalScrollView mTopHorizontalScrollView;
    private LinearLayout mCategoryTitlesInnerLayout;
    private TextView tvEmpty;
    /**
     * Level being shown or requested. It is raised before a child request and lowered when that
     * request returns no children, so between those steps it can exceed the last list index.
     */
    private int mCurrentPosition = 0;
    private LabService mLabService;
    /**
     * Set by passingClick. When it is non-empty, an empty response opens trends for that category.
     */
    private String mCatId = "";
    private String mCatName = "";

    public CategoryPagerFragment() {

    }

    public static CategoryPagerFragment newInstance() {
        CategoryPagerFragment fragment = new CategoryPagerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLabService = new LabService(getActivity());
        // mSelectedPatient is inherited. onResume reads its gender, age, name and pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.labs_category_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AQuery aq = new AQuery(getActivity(), view);

        mTopHorizontalScrollView = (HorizontalScrollView) aq.id(R.id.categoryTitlesParentView).getView();
        mCategoryTitlesInnerLayout = (LinearLayout) aq.id(R.id.categoryTitlesInnerLayout).getView();

        mLabsViewPager = (ViewPager) view.findViewById(R.id.labCategoryViewPager);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmptyText);

        tvEmpty.setVisibility(View.GONE);

        // Resets position and levels so a recreated view starts again at the top level.
        mCurrentPosition = 0;
        mPagerDataSequence.clear();
        // An empty category id with exe false requests the top-level categories.
        loadCategoryList(false, "");

        ((AQuery) aq.id(R.id.addFloatingBtn)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LabDataModel.getInstance().setList(new LabDataModel());
                BaseActivity.replaceFragmentByTag(getActivity(), AddLabPagerFragment.newInstance("", ""));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // These listeners are static on LabsCategoryFragment, so registering here routes child
        // category clicks and sub-menu backs to this fragment. onPause clears only the click
        // listener.
        LabsCategoryFragment.setPassingClickListener(this);
        BaseActivity.setOnCustomBackPressListener(this);

        if (DocToMeApplication.prefs.isFromLabTrends()) {
            ((MainActivity) getActivity()).onRestart();

            // When returning from lab trends, the action bar subtitle is rebuilt as "gender, age
            // Years" with the patient's name, and the header image is set from pid.
            String age = mSelectedPatient.gender + ", " + mSelectedPatient.age + " Years";
            setActionBarSubTitle(mSelectedPatient.getName(), age, false);
            setHeaderImage(false, mSelectedPatient.pid);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LabsCategoryFragment.setPassingClickListener(this);
        LabsCategoryFragment.setCategorySubMenuBackListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        LabsCategoryFragment.setPassingClickListener(null);
    }

    /**
     * At the top level the base class handles back. Deeper, the current level is removed: with
     * levels 0..2 at position 2, entry 2 is dropped and position 2 becomes 1 before the pages are
     * rebuilt.
     */
    private void customBackPress() {
        if (mCurrentPosition <= 0) {
            super.onCustomBackPress();
        } else {
            mPagerDataSequence.remove(mCurrentPosition);
            mCurrentPosition--;
            populatePagerListAdapter();
        }
    }

    private void loadCategoryList(boolean shouldExecute, String catId) {
        // Categories still held by the singleton are shown as a level before the request. At level
        // 0, addDataIntoList clears the list first, so the response replaces that page instead of
        // stacking a second one.
        if (LabCategoriesModel.getInstance().response.data != null && !LabCategoriesModel.getInstance().response.data.isEmpty()) {
            addDataIntoList();
        }
        // The handler is named by a string, so getCategoriesCallBack's method name and this string
        // must stay in step.
        mLabService.getLabCategories(catId, new CallBack(this, "getCategoriesCallBack"), shouldExecute);
    }

    public void getCategoriesCallBack(Object sender, Object data) {
        LabCategoriesModel.getInstance().setList((LabCategoriesModel) data);
        String Code = "" + LabCategoriesModel.getInstance().response.code;
        tvEmpty.setVisibility(View.GONE);

        // The response code is compared as the text "0". Only that code with non-empty data adds a
        // level.
        if (Code.equalsIgnoreCase("0") && LabCategoriesModel.getInstance().response.data != null && !LabCategoriesModel.getInstance().response.data.isEmpty()) {
            addDataIntoList();
        } else {
            // The empty text is shown only at position 0. Example: at position 0, tapping a
            // non-clickable category raises position to 1. If its request comes back empty,
            // position returns to 0 and mCatId is set, so trends opens with level 0's list.
            if (mCurrentPosition == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }

            mCurrentPosition--;
            if (!mCatId.isEmpty()) {
                startLabTrendsActivity();
            }
        }
    }

    private void addDataIntoList() {
        if (mCurrentPosition == 0) {
            // Level 0 clears the list so repeated top-level loads do not stack.
            mPagerDataSequence.clear();
        }

        CustomLabCategory customCategory = new CustomLabCategory();

        ArrayList<LabCategory> dataList = new ArrayList<>();

        for (LabCategory labCategory : LabCategoriesModel.getInstance().response.data) {
            // Categories are cloned into a new list before the shared singleton is cleared at the
            // end of this method.
            dataList.add(labCategory.clone());
        }

        // The title is the name of the category clicked to reach this level. The breadcrumb never
        // shows index 0's title.
        customCategory.title = mCatName;
        customCategory.data = dataList;
        customCategory.position = mCurrentPosition;
        customCategory.fragment = LabsCategoryFragment.getInstance(dataList);
        mPagerDataSequence.add(customCategory);
        populatePagerListAdapter();

        LabCategoriesModel.getInstance().onClearData();
    }

    private void populatePagerListAdapter() {
        // The adapter is recreated on every call, and the pager's adapter is set to null before
        // the new one is attached. getItemPosition returns POSITION_NONE, so pages are rebuilt
        // from the current list. Exceptions are logged, and the breadcrumb is still updated
        // afterwards.
        try {
            mLabCatsPagerAdapter = null;
            mLabCatsPagerAdapter = new LabCatsPagerAdapter(getChildFragmentManager());
            mLabsViewPager.setAdapter(null);
            mLabsViewPager.setAdapter(mLabCatsPagerAdapter);
            if (mLabCatsPagerAdapter != null)
                mLabCatsPagerAdapter.notifyDataSetChanged();

            if (mCurrentPosition >= 0) {
                mLabsViewPager.setCurrentItem(mCurrentPosition);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The breadcrumb lists levels 1..mCurrentPosition, each tagged with its index; at position
        // 2 it shows two titles tagged 1 and 2. At the top level the row is hidden.
        if (mCurrentPosition > 0) {
            mCategoryTitlesInnerLayout.removeAllViews();

            for (int i = 1; i <= mCurrentPosition; i++) {
                TextView textView = new TextView(getActivity());
                textView.setText(mPagerDataSequence.get(i).title);
                textView.setTextColor(Color.WHITE);
                textView.setTag(i);
                textView.setPadding(5, 0, 5, 0);
                textView.setCompoundDrawablePadding(10);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow, 0);
                textView.setOnClickListener(mTitlesClickListener);
                mCategoryTitlesInnerLayout.addView(textView);
                mTopHorizontalScrollView.setVisibility(View.VISIBLE);
            }
        } else {
            mTopHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap pops every level after the tapped one and shows it. With levels 0..3, tapping tag 1
     * makes removeItem drop entries 3 and 2; the last index then equals 1, so position becomes 1
     * and the pages are rebuilt. Any exception is swallowed.
     */
    private final View.OnClickListener mTitlesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = TextUtils.getIntegerValue(v.getTag().toString());
                int lastPosition = mPagerDataSequence.size() - 1;
                removeItem(position, lastPosition);

                lastPosition = mPagerDataSequence.size() - 1;
                if (position == lastPosition && mLabsViewPager != null) {
                    mCurrentPosition = lastPosition;
                    populatePagerListAdapter();
                }
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Removes the last entry and recurses one index lower until pCurrentPos reaches position.
     * Nothing is removed when position is at or past pCurrentPos.
     */
    private void removeItem(int position, int pCurrentPos) {
        if (position < pCurrentPos) {
            mPagerDataSequence.remove(pCurrentPos);
            removeItem(position, pCurrentPos - 1);
        }
    }

    /**
     * Pages are the fragments stored in each level, so a page's fragment is created only once, in
     * addDataIntoList.
     */
    public class LabCatsPagerAdapter extends FragmentPagerAdapter {
        public LabCatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPagerDataSequence.get(position).fragment;
        }

        @Override
        public int getCount() {
            return mPagerDataSequence.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // On becoming visible with levels loaded, the pager jumps to the deepest level.
        if (visible && mLabCatsPagerAdapter != null && mPagerDataSequence != null && mPagerDataSequence.size() > 0) {
            mLabCatsPagerAdapter = null;
            mCurrentPosition = mPagerDataSequence.size() - 1;
            populatePagerListAdapter();
        }
    }

    @Override
    public void onCustomBackPress() {
        customBackPress();
    }

    @Override
    public void passingClick(LabCategory category, boolean is_clickable) {
        mCatId = category.id;
        mCatName = category.name;
        // A clickable category opens trends directly. Otherwise the pager goes one level deeper
        // and the request is made with exe true.
        if (is_clickable) {
            startLabTrendsActivity();
        } else {
            mCurrentPosition++;
            loadCategoryList(true, category.id);
        }
    }

    private void startLabTrendsActivity() {
        try {
            // Trends gets the chosen category, a window from getCustomDate(-30) to
            // getCustomDate(0), and the current level's category list. Any exception is swallowed,
            // so no screen opens.
            Intent intent = new Intent(getActivity(), LabTrendsActivity.class);
            intent.putExtra("catId", mCatId);
            intent.putExtra("startDate", DateTimeUtil.getCustomDate(-30));
            intent.putExtra("endDate", DateTimeUtil.getCustomDate(0));
            intent.putExtra("catName", mCatName);
            intent.putExtra("PassCatListKey", mPagerDataSequence.get(mCurrentPosition).data);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSubMenuBackPress() {
        customBackPress();
    }

    @Override
    public void onDestroyView() {
        // Levels are cleared with the view, and onViewCreated loads the top level again.
        mPagerDataSequence.clear();
        super.onDestroyView();
    }
}
