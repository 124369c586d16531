// Stand-in for the material-stepper library (com.stepstone.stepper, the fork with tab and wizard setters the app
// calls): a row of step tabs, the current step's fragment, and Back / Skip / Next / Complete buttons. A step is
// left forwards only when it verifies (verifyStep() returns null).
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import java.util.ArrayList;
import java.util.List;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    /** Answers whether a click on the tab at this position may open that step. */
    public interface OnTabClickedListener {
        boolean onTabClicked(int position);
    }

    /** When set, the Back button calls it instead of going one step back. */
    public interface OnBackButtonClickListener {
        void onBackButtonClick();
    }

    private final TabsContainer mTabsContainer;
    private final ViewPager mPager;
    private final Button mBackButton;
    private final Button mSkipButton;
    private final Button mNextButton;
    private final Button mCompleteButton;

    private AbstractFragmentStepAdapter mAdapter;
    private StepperListener mListener;
    private OnTabClickedListener mOnTabClickedListener;
    private OnBackButtonClickListener mOnBackButtonClickListener;
    private int mCurrentStepPosition;
    private boolean mBackButtonVisible = true;
    private List<String> mStepTags;
    private boolean mPlanEnable;
    private boolean mAWVEnable;
    private boolean mRPMEnable;
    private boolean mPatientEnrollmentEnable;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        // The library reads its ms_ attributes, such as the stepper type and button colours, from
        // attrs. This stub passes attrs only to LinearLayout, so those attributes have no effect.
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabsContainer = new TabsContainer(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(android.view.MotionEvent ev) {
                return false;
            }
        };
        mPager.setId(R.id.ms_stepPager); // a fixed id, as the library's layout gives it: the steps return to it when the wizard is shown again
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout navigation = new LinearLayout(context);
        mBackButton = addButton(navigation, R.string.ms_back);
        View space = new View(context);
        navigation.addView(space, new LayoutParams(0, 0, 1f));
        mSkipButton = addButton(navigation, R.string.ms_skip);
        mNextButton = addButton(navigation, R.string.ms_next);
        mCompleteButton = addButton(navigation, R.string.ms_complete);
        addView(navigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBackButton.setOnClickListener(v -> onBackClicked());
        mSkipButton.setOnClickListener(v -> onForward(getCurrentStep() == null ? null : getCurrentStep().verifyStepForSkip()));
        mNextButton.setOnClickListener(v -> onForward(getCurrentStep() == null ? null : getCurrentStep().verifyStep()));
        mCompleteButton.setOnClickListener(v -> onForward(getCurrentStep() == null ? null : getCurrentStep().verifyStep()));
    }

    private Button addButton(LinearLayout parent, int textRes) {
        Button button = new Button(getContext());
        button.setText(textRes);
        parent.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter, int currentStepPosition) {
        mAdapter = adapter;
        mPager.setAdapter(adapter);
        mTabsContainer.setSteps();
        mCurrentStepPosition = currentStepPosition;
        onUpdate();
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    public void setOnTabClickedListener(OnTabClickedListener listener) {
        mOnTabClickedListener = listener;
    }

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        mOnBackButtonClickListener = listener;
    }

    public int getCurrentStepPosition() {
        return mCurrentStepPosition;
    }

    public void setCurrentStepPosition(int currentStepPosition) {
        mCurrentStepPosition = currentStepPosition;
        onUpdate();
    }

    public void setOffscreenPageLimit(int limit) {
        mPager.setOffscreenPageLimit(limit);
    }

    public TabsContainer getTabContainter() {
        return mTabsContainer;
    }

    /** Tags (slugs) of the steps by position, matched against the visited steps of the wizard's data model. */
    public void setStepTags(List<String> stepTags) {
        mStepTags = stepTags;
        mTabsContainer.setCurrentStep(mCurrentStepPosition);
    }

    public void setIsPlanEnable(boolean enable) {
        mPlanEnable = enable;
    }

    public void setAWVEnable(boolean enable) {
        mAWVEnable = enable;
    }

    public void setRPMEnable(boolean enable) {
        mRPMEnable = enable;
    }

    public void setPatientEnrollmentEnable(boolean enable) {
        mPatientEnrollmentEnable = enable;
    }

    public void setBackButtonText(CharSequence text) {
        mBackButton.setText(text);
    }

    public void setSkipButtonText(CharSequence text) {
        mSkipButton.setText(text);
    }

    public void setNextButtonText(CharSequence text) {
        mNextButton.setText(text);
    }

    public void setCompleteButtonText(CharSequence text) {
        mCompleteButton.setText(text);
    }

    /** Shows or hides the Back button now. */
    public void setBackButtonVisibility(boolean visible) {
        mBackButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the Back button, and keeps that choice when the buttons are laid out again. */
    public void markBackButtonVisible(boolean visible) {
        mBackButtonVisible = visible;
        setBackButtonVisibility(visible);
    }

    private int getStepCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private Step getCurrentStep() {
        return mAdapter == null ? null : mAdapter.findStep(mCurrentStepPosition);
    }

    private void onForward(VerificationError error) {
        if (error != null) {
            Step step = getCurrentStep();
            if (step != null) {
                step.onError(error);
            }
            if (mListener != null) {
                mListener.onError(error);
            }
        } else if (mCurrentStepPosition >= getStepCount() - 1) {
            if (mListener != null) {
                mListener.onCompleted(mCompleteButton);
            }
        } else {
            setCurrentStepPosition(mCurrentStepPosition + 1);
        }
    }

    private void onBackClicked() {
        if (mOnBackButtonClickListener != null) {
            mOnBackButtonClickListener.onBackButtonClick();
        } else if (mCurrentStepPosition > 0) {
            setCurrentStepPosition(mCurrentStepPosition - 1);
        } else if (mListener != null) {
            mListener.onReturn();
        }
    }

    private void onUpdate() {
        int count = getStepCount();
        mCurrentStepPosition = Math.max(0, Math.min(mCurrentStepPosition, count - 1));
        // The library moves the pager with the default smooth scroll. This stub jumps straight to
        // the page without animation.
        mPager.setCurrentItem(mCurrentStepPosition, false);
        boolean last = mCurrentStepPosition == count - 1;
        StepViewModel viewModel = count == 0 ? null : mAdapter.getViewModel(mCurrentStepPosition);
        mBackButton.setVisibility(mBackButtonVisible ? VISIBLE : GONE);
        mSkipButton.setVisibility(viewModel != null && viewModel.isShowSkipButton() ? VISIBLE : GONE);
        mNextButton.setVisibility(last ? GONE : VISIBLE);
        mCompleteButton.setVisibility(last ? VISIBLE : GONE);
        mTabsContainer.setCurrentStep(mCurrentStepPosition);
        if (count == 0) {
            return;
        }
        if (mListener != null) {
            mListener.onStepSelected(mCurrentStepPosition);
        }
        Step step = getCurrentStep();
        if (step != null) {
            step.onSelected();
        }
    }

    /** The visited steps of the wizard this stepper shows, or null when no wizard is enabled. */
    private List<VisitStep> getVisitedSteps() {
        if (mPlanEnable) {
            return WizardPlanDataModel.getInstance().visitedSteps;
        } else if (mAWVEnable) {
            return AWVDataModel.getInstance().visitedSteps;
        } else if (mRPMEnable) {
            return WizardRPMDataModel.getInstance().visitedSteps;
        } else if (mPatientEnrollmentEnable) {
            return PatientEnrollmentDataModel.getInstance().visitedSteps;
        }
        return null;
    }

    /** The visited step recorded for this position (by its tag or its title), or null. */
    private VisitStep findVisitStep(int position, CharSequence title) {
        List<VisitStep> visitedSteps = getVisitedSteps();
        if (visitedSteps == null) {
            return null;
        }
        String tag = mStepTags != null && position < mStepTags.size() ? mStepTags.get(position) : null;
        for (VisitStep visitStep : visitedSteps) {
            if (visitStep.stepTitle != null && (visitStep.stepTitle.equalsIgnoreCase(tag)
                    || (title != null && visitStep.stepTitle.equalsIgnoreCase(title.toString())))) {
                return visitStep;
            }
        }
        return null;
    }

    /** The row of step tabs: the current one stands out, steps with a record are ticked, unvisited ones are faded. */
    public class TabsContainer extends HorizontalScrollView {

        private final LinearLayout mTabs;
        private final List<CharSequence> mTitles = new ArrayList<>();

        TabsContainer(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            mTabs = new LinearLayout(context);
            addView(mTabs);
        }

        void setSteps() {
            mTabs.removeAllViews();
            mTitles.clear();
            for (int i = 0; i < getStepCount(); i++) {
                final int position = i;
                mTitles.add(mAdapter.getViewModel(i).getTitle());
                TextView tab = new TextView(getContext());
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                tab.setPadding(padding, padding, padding, padding);
                tab.setOnClickListener(v -> onTabClick(position));
                mTabs.addView(tab);
            }
        }

        private void onTabClick(int position) {
            boolean allowed = mOnTabClickedListener != null && mOnTabClickedListener.onTabClicked(position);
            if (allowed || findVisitStep(position, mTitles.get(position)) != null) {
                setCurrentStepPosition(position);
            }
        }

        public void setCurrentStep(int currentStep) {
            for (int i = 0; i < mTabs.getChildCount(); i++) {
                TextView tab = (TextView) mTabs.getChildAt(i);
                VisitStep visitStep = findVisitStep(i, mTitles.get(i));
                boolean done = visitStep != null && "1".equals(visitStep.recordAdded);
                tab.setText((done ? "\u2713 " : "") + (i + 1) + ". " + mTitles.get(i));
                tab.setSelected(i == currentStep);
                tab.setTypeface(null, i == currentStep ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(i == currentStep || visitStep != null ? 1f : 0.5f);
            }
            if (currentStep >= 0 && currentStep < mTabs.getChildCount()) {
                View tab = mTabs.getChildAt(currentStep);
                post(() -> smoothScrollTo(tab.getLeft(), 0));
            }
        }
    }
}
