// Stand-in for the AvatarImageView library (not served here): an ImageView that draws a solid circle in a color
// with the first character of a text in white at its center.
package cn.carbs.android.avatarimageview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {
    public static final int[] COLORS = {0xFFE57373, 0xFFBA68C8, 0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mColor = COLORS[0];

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextAndColor(String text, int color) {
        mText = text.substring(0, Math.min(1, text.length()));
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(radius);
        // Centers the text vertically on its ascent and descent.
        canvas.drawText(mText, cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
