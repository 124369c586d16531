/*
 * Provides view animations: static helpers that slide ViewFlipper children vertically, instance
 * helpers that shift a view's translation with nineoldandroids ObjectAnimator, and static expand
 * and collapse animations that change a view's layout height frame by frame. For flippers,
 * animateDown and animateUp each build a fresh in and out TranslateAnimation, install them, then
 * flip. The out animation of each pair reports its end to the single static listener, passing
 * false after animateDown and true after animateUp. The listener is shared class-wide, so setting
 * it replaces any earlier one for every flipper.
 */
package util.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.nineoldandroids.animation.ObjectAnimator;

public class AppifyAnimations {

    /**
     * Only one listener is kept for the whole class; while it is null, flip completions are simply
     * not reported.
     */
    private static OnFlipperAnimationCompleteListener animationCompleteListener;

    public interface OnFlipperAnimationCompleteListener{
        void onFlipperChangeView(boolean isOutAnim);
    }

    public static void setOnAnimationCompleteListener(OnFlipperAnimationCompleteListener listener){
        animationCompleteListener = listener;
    }

    /**
     * Slides the incoming view from one parent-height above down into place over 500 ms, speeding
     * up as it goes.
     */
    private static Animation inFromTopAnimation() {

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;

    }

    /**
     * Moves the outgoing view from its place down by one parent-height; its end callback reports
     * false to the listener.
     */
    private static Animation outToBottomAnimation() {

        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f
        );
        outToRight.setDuration(500);
        outToRight.setInterpolator(new AccelerateInterpolator());
        outToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationCompleteListener != null){
                    animationCompleteListener.onFlipperChangeView(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return outToRight;

    }

    /**
     * Used as the in animation by animateUp: it starts the view one parent-height below and slides
     * it up into place.
     */
    private static Animation outToTopAnimation() {

        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;

    }

    /**
     * Moves the outgoing view up by one parent-height, so in animateUp both views travel upward;
     * its end callback reports true.
     */
    private static Animation outFromBottomAnimation() {

        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f
        );
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        outToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationCompleteListener != null){
                    animationCompleteListener.onFlipperChangeView(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return outToLeft;

    }

    /**
     * The pair is installed before showNext so that this flip uses it; the listener hears false
     * once the old view has left.
     */
    public static void animateDown(ViewFlipper flipper) {
        flipper.setInAnimation(inFromTopAnimation());
        flipper.setOutAnimation(outToBottomAnimation());
        flipper.showNext();
    }

    /**
     * Mirrors animateDown with the upward pair and showPrevious; the listener hears true once the
     * outgoing view finishes.
     */
    public static void animateUp(ViewFlipper flipper){
        flipper.setInAnimation(outToTopAnimation());
        flipper.setOutAnimation(outFromBottomAnimation());
        flipper.showPrevious();
    }
    /**
     * The instance methods below run for 800 ms with raw pixel offsets; this one starts from
     * whatever translationX the view has now and ends at 160.
     */
    public void animateRightOut(Fragment fr, View view) {
        ObjectAnimator.ofFloat(view, "translationX", 160).setDuration(800).start();
    }

    /**
     * Starts at 160 px, where animateRightOut ends, and returns to 0, so the two form a pair.
     */
    public void animateRightIn(Fragment fr, View view) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationX", 160, 0);
        anim2.setDuration(800);
        anim2.start();
    }

    /**
     * The left pair uses -110 px: out goes from 0 to -110, and animateLeftIn comes back from -110
     * to 0.
     */
    public void animateLeftOut(Fragment fr, View view) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationX", 0, -110);
        anim2.setDuration(800);
        anim2.start();
    }

    public void animateLeftIn(Fragment fr, View view) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationX", -110, 0);
        anim2.setDuration(800);
        anim2.start();
    }

    /**
     * Drops the view in from 50 px below its place; animateZUp lifts it from 0 to 50 px above.
     */
    public void animateDown(View view) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", 50, 0);
        anim2.setDuration(800);
        anim2.start();
    }

    public void animateZUp(View view) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", 0, -50);
        anim2.setDuration(800);
        anim2.start();
    }

    /**
     * Opens a view by growing its layout height from 0; the height is pinned at 0 before the view
     * is made visible, so it does not show at full size for a frame.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The growth frames head toward the measured height less 50 px, while the last frame hands
        // over to WRAP_CONTENT.
        final int targtetHeight = v.getMeasuredHeight() - 50;

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame (interpolatedTime 1) the height becomes WRAP_CONTENT so later
                // content can resize the view; before that it is a fraction of the target, e.g.
                // 0.5 of 300 is 150.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int durationInt = (int) (targtetHeight /v.getContext().getResources().getDisplayMetrics().density);
        // Example: a target of 300 px at density 2 gives 150 ms; a target of 0 or less, as when
        // the measured height is 50 or under, falls back to 100 ms.
        if (durationInt > 0){
            a.setDuration(durationInt);
        }else{
            a.setDuration(100);
        }

        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to nothing over 300 ms, then sets it GONE; it
     * relies on the view having been measured already.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame hides the view instead of setting height 0, so its layout
                    // height keeps the last value set.
                    v.setVisibility(View.GONE);
                } else {
                    // Linear shrink: with initialHeight 200 at interpolatedTime 0.25 the height is
                    // 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }
}
