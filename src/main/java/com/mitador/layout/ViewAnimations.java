/*
 * Slides views in and out vertically and animates layout heights between zero and the action bar
 * height. showBars and hideBars combine both to swap a fragment's bottom toolbar with its main
 * toolbar. Every animation lasts 200 ms, and each entry point first checks the current visibility,
 * so a call whose target state is already reached does nothing.
 */
package com.mitador.layout;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.BaseFragment;

/**
 * Wrapper for view animations.
 */
public class ViewAnimations {

    public static void show(final View view) {
        show(view, 80);
    }

    /**
     * The slide starts one view height below its final position. A view that has not been laid out
     * reports height 0, so the given fallback height is used instead, 80 pixels in the
     * one-argument form.
     */
    public static void show(final View view, int height) {
        if (view.getVisibility() != View.VISIBLE) {
            // Visibility is set before the animation starts so the view is drawn while it slides
            // in.
            view.setVisibility(View.VISIBLE);
            int start = view.getHeight() != 0 ? view.getHeight() : height;
            TranslateAnimation animation = new TranslateAnimation(0, 0, start, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }
    }

    public static void hide(final View view) {
        hide(view,50);
    }

    public static void hide(final View view, int height) {
        hide(view, height, null);
    }

    /**
     * The view stays visible during the slide and becomes GONE only in onAnimationEnd, so until
     * then the guard still passes and a second call starts another slide. The caller's listener,
     * if given, receives each event, and its onAnimationEnd runs after the view is hidden.
     */
    public static void hide(final View view, int height, final Animation.AnimationListener listener) {
        if (view.getVisibility() != View.GONE) {
            int start = view.getHeight() != 0 ? view.getHeight() : height;
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, start);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null)
                        listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null)
                        listener.onAnimationRepeat(animation);
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * Each frame writes the animated value into the view's layout params and sets them back, which
     * requests a new layout, so the height grows from 0 to the action bar height in pixels over
     * 200 ms.
     */
    public static void expandHeight(final View view) {
        ValueAnimator valueAnimator  = ValueAnimator.ofInt(0,MitaDorApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height));


        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {@Override
            public void onAnimationUpdate(ValueAnimator valueAnimator){
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Mirror of expandHeight, running from the action bar height down to 0.
     */
    public static void collapseHeight(final View view) {
        ValueAnimator valueAnimator  = ValueAnimator.ofInt(MitaDorApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height), 0);


        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {@Override
            public void onAnimationUpdate(ValueAnimator valueAnimator){
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * The bottom toolbar's visibility acts as the single state flag for the bar pair. Only when it
     * is not visible does showBars slide it in, collapse the main toolbar and expand the root
     * view, which keeps the three changes in step.
     */
    public static void showBars(BaseFragment fragment) {
        if ((fragment.getBottomToolbar()).getVisibility() != View.VISIBLE) {
            show(fragment.getBottomToolbar());
            collapseHeight(fragment.getMainToolbar());
            expandHeight(fragment.getActivityRootView());
        }
    }

    /**
     * Inverse of showBars, guarded by the bottom toolbar not already being GONE.
     */
    public static void hideBars(BaseFragment fragment) {
        if ((fragment.getBottomToolbar()).getVisibility() != View.GONE) {
            hide(fragment.getBottomToolbar());
            expandHeight(fragment.getMainToolbar());
            collapseHeight(fragment.getActivityRootView());
        }
    }
}
