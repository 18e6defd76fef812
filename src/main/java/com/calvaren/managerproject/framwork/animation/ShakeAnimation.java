package com.calvaren.managerproject.framwork.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Rocks a view back and forth a few degrees until cancelled, the way deletable tiles shake.
 */
public class ShakeAnimation {
    private ObjectAnimator animator;
    private View view;

    public void shakeAnimation(View view) {
        this.view = view;
        animator = ObjectAnimator.ofFloat(view, "rotation", -2f, 2f);
        animator.setDuration(100);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    /** Stops the shake and puts the view back upright; does nothing if it never started. */
    public void cancleAnim() {
        if (animator != null) {
            animator.cancel();
            view.setRotation(0);
        }
    }
}
