package com.talrilia.ypc.uirelated.otherabout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal ruler: a tick every interval pixels (every fifth one longer) along the bottom
 * edge, and a vernier mark at a percentage of the width showing how near the camera is.
 */
public class ScaleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mInterval = 10;
    private int mVernierScale;
    private boolean mIsPhone = true;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the vernier stands, 0..100 percent of the width. */
    public void setVernierScale(int vernierScale) {
        mVernierScale = vernierScale;
        invalidate();
    }

    /** Pixels between two ticks. */
    public void setInterval(int interval) {
        mInterval = interval;
        invalidate();
    }

    /** False on a tablet: longer ticks and thicker lines. */
    public void setPhone(boolean isPhone) {
        mIsPhone = isPhone;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = getResources().getDisplayMetrics().density * (mIsPhone ? 1f : 1.5f);
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(unit);
        canvas.drawLine(0, h, w, h, mPaint);
        for (int x = 0, i = 0; x <= w; x += mInterval, i++) {
            canvas.drawLine(x, h, x, h - (i % 5 == 0 ? 12 : 6) * unit, mPaint);
        }
        float vx = w * mVernierScale / 100f;
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(3 * unit);
        canvas.drawLine(vx, 0, vx, h, mPaint);
    }
}
