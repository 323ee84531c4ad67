// Stand-in for the BubbleSeekBar library (not served here): a plain SeekBar whose progress runs from min to max
// in whole steps (0..android:max at first), set through getConfigBuilder(), reported to an OnProgressChangedListener.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    private float mMin;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int raw, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(BubbleSeekBar.this, progress(), getProgressFloat(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { // the user lifts the finger
                if (mListener != null) {
                    mListener.getProgressOnActionUp(BubbleSeekBar.this, progress(), getProgressFloat());
                    mListener.getProgressOnFinally(BubbleSeekBar.this, progress(), getProgressFloat(), true);
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    /** The progress in min..max (SeekBar's own getProgress stays the raw step, which it draws the thumb from). */
    private int progress() {
        return Math.round(getProgressFloat());
    }

    public float getProgressFloat() {
        return mMin + super.getProgress();
    }

    /** Takes a value in min..max (the inherited setProgress(int) sets the raw step from 0). */
    public void setProgress(float progress) {
        super.setProgress(Math.round(progress - mMin));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public class ConfigBuilder {
        private float min = mMin;
        private float max = mMin + getMax();
        private float progress = getProgressFloat();

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        /** Applies the range and the progress to the seek bar. */
        public void build() {
            mMin = min;
            setMax(Math.round(max - min));
            setProgress(progress);
        }
    }
}
