// Stand-in for the anim_utils library's Techniques (not served here): slide animations that move a view by its
// own height (up/down) or width (left), from `from` to `to` times that size.
package com.sardari.anim_utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public enum Techniques {
    SlideInDown(false, -1, 0),
    SlideInUp(false, 1, 0),
    SlideOutUp(false, 0, -1),
    SlideOutDown(false, 0, 1),
    SlideInLeft(true, -1, 0),
    SlideOutLeft(true, 0, -1);

    private final boolean horizontal;
    private final float from;
    private final float to;

    Techniques(boolean horizontal, float from, float to) {
        this.horizontal = horizontal;
        this.from = from;
        this.to = to;
    }

    Animator animatorFor(View view) {
        float size = horizontal ? view.getWidth() : view.getHeight();
        return ObjectAnimator.ofFloat(view, horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, from * size, to * size);
    }
}
