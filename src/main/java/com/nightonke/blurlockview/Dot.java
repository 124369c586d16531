/*
 * Shows a dot made of two stacked child views from dot_view, a selected layer and an unselected
 * layer, and cross-fades their alpha to show its state. setSelected does nothing when the state is
 * unchanged. Otherwise it sets both layers to the old state's look, cancels any running fades and
 * starts two opposite 300 ms fades. clear resets the alphas to the unselected look but leaves the
 * isSelected flag as it is.
 */
package com.nightonke.blurlockview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class Dot extends FrameLayout {

    /**
     * The dot keeps its own state here because setSelected never calls super, so the View's own
     * selected flag stays untouched.
     */
    private boolean isSelected = false;
    private View selected;
    private View unselected;
    private ObjectAnimator selectedAnimator;
    private ObjectAnimator unselectedAnimator;

    public Dot(Context context) {
        this(context, null);
    }

    public Dot(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dot_view, this, true);
        selected = findViewById(R.id.selected);
        unselected = findViewById(R.id.unselected);
        // The dot starts with the unselected look, which matches isSelected being false.
        clear();
    }

    @Override
    public void setSelected(boolean select) {
        // The XOR is true only when the state changes. For example, false ^ false gives false, so
        // the method returns.
        if ((isSelected ^ select) != true) return;
        isSelected = select;
        if (isSelected) {
            // Setting the start values directly makes a fade that was cut off midway restart from
            // the full old state.
            selected.setAlpha(0f);
            unselected.setAlpha(1f);
            // Cancelling the old animators stops two animators from driving the same alpha at
            // once.
            if (selectedAnimator != null) selectedAnimator.cancel();
            if (unselectedAnimator != null) unselectedAnimator.cancel();
            selectedAnimator = ObjectAnimator.ofFloat(selected, "alpha", 0f, 1f);
            selectedAnimator.setDuration(300);
            selectedAnimator.start();
            unselectedAnimator = ObjectAnimator.ofFloat(unselected, "alpha", 1f, 0f);
            unselectedAnimator.setDuration(300);
            unselectedAnimator.start();
        } else {
            selected.setAlpha(1f);
            unselected.setAlpha(0f);
            if (selectedAnimator != null) selectedAnimator.cancel();
            if (unselectedAnimator != null) unselectedAnimator.cancel();
            selectedAnimator = ObjectAnimator.ofFloat(selected, "alpha", 1f, 0f);
            selectedAnimator.setDuration(300);
            selectedAnimator.start();
            unselectedAnimator = ObjectAnimator.ofFloat(unselected, "alpha", 0f, 1f);
            unselectedAnimator.setDuration(300);
            unselectedAnimator.start();
        }
    }

    public void clear() {
        selected.setAlpha(0f);
        unselected.setAlpha(1f);
    }

}
