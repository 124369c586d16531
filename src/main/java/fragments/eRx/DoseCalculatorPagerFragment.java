/*
 * Hosts four dose calculator pages (by weight, by BSA, by Young's rule and by Clark's rule) in a
 * ViewPager with a tab strip. Every page gets the same ml flag and accept listener that this
 * fragment received. initViews first builds the page list in addFragmentsOnTab, then attaches an
 * adapter made from it to the pager. onDestroyView detaches the adapter before the base teardown.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;

public class DoseCalculatorPagerFragment extends BaseFragment{
    private static DoseCalculatorPagerFragment instance;
    private ViewPager mCalculatorPager;
    private boolean mIsDoseUnitMl;
    private ArrayList<PagerObjectModel> mPagerData;
    private static OnDoneListener mAcceptListener;

    /**
     * Reuses one static instance across calls and replaces its arguments. The static listener is
     * overwritten on each call and later handed to every child page.
     */
    public static DoseCalculatorPagerFragment newInstance(boolean isDoseMl, OnDoneListener acceptListener){
        if (instance == null)
            instance = new DoseCalculatorPagerFragment();

        mAcceptListener = acceptListener;

        Bundle args = new Bundle();
        args.putBoolean("key", isDoseMl);

        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the arguments are not valid, mIsDoseUnitMl stays false, and all four pages are
        // built for a non-ml dose.
        super.onCreate(savedInstanceState);

        //Handle arguments
        if (isValidArgs())
            mIsDoseUnitMl = getArgBool("key");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is set in onStart, so it is applied again each time the fragment becomes
        // visible.
        setTitleBarBelowText("Dose Calculator");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dose_calculator_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(isValidAct())
            mAQuery = new AQuery(getAct(), (View) view);

        initViews(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

    }

    protected void initViews(View view){
        //Add Fragments on Pager
        addFragmentsOnTab();

        //Pager
        mCalculatorPager = PagerTabUtil.getViewPager(view);
        // The old adapter is cleared before the new one is set, so the pager drops any previous
        // page set before it receives the new one.
        mCalculatorPager.setAdapter(null);
        mCalculatorPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerData));
        // The limit equals the page count, which is 4. Since no page is more than 3 away from
        // another, all four pages stay alive while the user switches tabs, and so do their entered
        // values.
        mCalculatorPager.setOffscreenPageLimit(mPagerData.size());

        PagerTabUtil.getInstance().setPagerTabStrip(getAct(), view, mCalculatorPager);
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void showHideKeyboard(boolean needShow) {
        handleKeyboard(needShow, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached while the pager view still exists, and the field is nulled so
        // the next initViews works on the newly inflated pager.
        if (mCalculatorPager != null)
            mCalculatorPager.setAdapter(null);
        mCalculatorPager = null;

        super.onDestroyView();
    }

    private void addFragmentsOnTab(){
        // A new list is built on each call. Each position value matches the order in which the
        // page is added, from 0 to 3.
        mPagerData = new ArrayList<>();

        //By Weight
        PagerObjectModel objectModel = new PagerObjectModel();
        objectModel.name = "By Weight";
        objectModel.position = 0;
        objectModel.fragment = DoseByWeightCalculatorFragment.newInstance(mIsDoseUnitMl, mAcceptListener);
        // Turning off the options menu for each page keeps child pages from adding menu items to
        // the host.
        objectModel.fragment.setHasOptionsMenu(false);
        mPagerData.add(objectModel);

        //By BSA
        objectModel = new PagerObjectModel();
        objectModel.name = "By BSA";
        objectModel.position = 1;
        objectModel.fragment = DoseByBSACalculatorFragment.newInstance(mIsDoseUnitMl, mAcceptListener);
        objectModel.fragment.setHasOptionsMenu(false);
        mPagerData.add(objectModel);

        //By Young's Rule
        objectModel = new PagerObjectModel();
        objectModel.name = "By Young's Rule";
        objectModel.position = 2;
        objectModel.fragment = DoseByYoungCalculatorFragment.newInstance(mIsDoseUnitMl, mAcceptListener);
        objectModel.fragment.setHasOptionsMenu(false);
        mPagerData.add(objectModel);

        //By Clark's Rule
        objectModel = new PagerObjectModel();
        objectModel.name = "By Clark's Rule";
        objectModel.position = 3;
        objectModel.fragment = DoseByClarkCalculatorFragment.newInstance(mIsDoseUnitMl, mAcceptListener);
        objectModel.fragment.setHasOptionsMenu(false);
        mPagerData.add(objectModel);
    }
}
