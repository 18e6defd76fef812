/*
 * Returns the animators an implementation applies to the given view.
 */
package com.calvaren.managerproject.framwork.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
