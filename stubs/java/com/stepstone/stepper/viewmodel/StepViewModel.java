// Stand-in for the material-stepper library (com.stepstone.stepper): how a step's tab and buttons look.
package com.stepstone.stepper.viewmodel;

import android.content.Context;

public class StepViewModel {

    private final CharSequence mTitle;
    private final boolean mShowSkipButton;

    private StepViewModel(CharSequence title, boolean showSkipButton) {
        mTitle = title;
        mShowSkipButton = showSkipButton;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public boolean isShowSkipButton() {
        return mShowSkipButton;
    }

    public static class Builder {

        private CharSequence mTitle;
        private boolean mShowSkipButton;

        /**
         * Ignores the context here; the library's Builder keeps it to resolve titles given as
         * string resource IDs.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setShowSkipButton(boolean showSkipButton) {
            mShowSkipButton = showSkipButton;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(mTitle, mShowSkipButton);
        }
    }
}
