// Stand-in for the anim_utils library's AnimUtils (not served here): plays a Techniques animation on a view with
// a duration and calls an optional callback when it ends.
package com.sardari.anim_utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimUtils {
    private final Techniques technique;
    private long duration = 1000;
    private AnimatorCallback onEnd;

    private AnimUtils(Techniques technique) {
        this.technique = technique;
    }

    public static AnimUtils with(Techniques technique) {
        return new AnimUtils(technique);
    }

    public AnimUtils duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimUtils onEnd(AnimatorCallback onEnd) {
        this.onEnd = onEnd;
        return this;
    }

    public void playOn(View view) {
        Animator animator = technique.animatorFor(view);
        animator.setDuration(duration);
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.call(animation);
                }
            });
        }
        animator.start();
    }

    public interface AnimatorCallback {
        void call(Animator animator);
    }
}
