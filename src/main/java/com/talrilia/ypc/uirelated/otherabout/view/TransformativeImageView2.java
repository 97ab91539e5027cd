package com.talrilia.ypc.uirelated.otherabout.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The camera picture. It is fitted centred into the view and scaled by INIT_SCALE_FACTOR through
 * an image matrix, which callers may turn further (getmMatrix, setImageMatrix). A frame of a new
 * size is fitted again; frames of the same size keep the matrix. Once touchable, one finger drags
 * and two fingers zoom; in gyroscope mode the picture turns about its centre, so it is not
 * dragged and zooms about its centre.
 */
public class TransformativeImageView2 extends ImageView {
    /** Scale over the fitted size, for every instance. */
    public static float INIT_SCALE_FACTOR = 1f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private boolean mTouchAble;
    private boolean mIsTuoluoyi;
    private int mFittedWidth;
    private int mFittedHeight;
    private float mLastX;
    private float mLastY;

    public TransformativeImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                RectF rect = getmImageRect();
                mMatrix.postScale(f, f, mIsTuoluoyi ? rect.centerX() : detector.getFocusX(),
                        mIsTuoluoyi ? rect.centerY() : detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && (drawable.getIntrinsicWidth() != mFittedWidth
                || drawable.getIntrinsicHeight() != mFittedHeight)) {
            initImgPositionAndSize2Land();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImgPositionAndSize2Land();
    }

    /** Fits the picture centred, scaled to fit times INIT_SCALE_FACTOR; drops drags, zooms and turns. */
    public void initImgPositionAndSize2Land() {
        Drawable d = getDrawable();
        // Runs again from onSizeChanged once the view has a size.
        if (getWidth() == 0 || getHeight() == 0 || d == null) {
            return;
        }
        mFittedWidth = d.getIntrinsicWidth();
        mFittedHeight = d.getIntrinsicHeight();
        float scale = Math.min(getWidth() / (float) mFittedWidth, getHeight() / (float) mFittedHeight)
                * INIT_SCALE_FACTOR;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mFittedWidth * scale) / 2, (getHeight() - mFittedHeight * scale) / 2);
        setImageMatrix(mMatrix);
    }

    /** The picture's matrix; after changing it, hand it back with setImageMatrix. */
    public Matrix getmMatrix() {
        return mMatrix;
    }

    /** Where the picture lies in the view under the current matrix. */
    public RectF getmImageRect() {
        mImageRect.set(0, 0, mFittedWidth, mFittedHeight);
        mMatrix.mapRect(mImageRect);
        return mImageRect;
    }

    public void setmTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    public void setmIsTuoluoyi(boolean isTuoluoyi) {
        mIsTuoluoyi = isTuoluoyi;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchAble) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on dragging with the finger that stays.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsTuoluoyi && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
        }
        return true;
    }
}
