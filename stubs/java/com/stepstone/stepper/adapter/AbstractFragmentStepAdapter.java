// Stand-in for the material-stepper library (com.stepstone.stepper): a pager adapter whose pages are step fragments.
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter {

    protected final Context context;
    private final SparseArray<Step> mShownSteps = new SparseArray<>();

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public abstract Step createStep(int position);

    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(context).create();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        mShownSteps.put(position, (Step) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The library finds a step by its pager tag in the FragmentManager, so a detached page is
        // still found. This stub forgets the page here, and findStep then gives null.
        mShownSteps.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The step the pager holds at this position, or null while it has none there. */
    public Step findStep(int position) {
        return mShownSteps.get(position);
    }
}
