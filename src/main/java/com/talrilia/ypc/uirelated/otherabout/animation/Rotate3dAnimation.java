package com.talrilia.ypc.uirelated.otherabout.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from 0 to the given degrees;
 * 180 shows it mirrored. With reverse the view also moves away from the viewer as it turns.
 */
public class Rotate3dAnimation extends Animation {
    private static final float DEPTH_Z = 300f;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDegrees;
    private final boolean mReverse;
    private Camera mCamera;

    public Rotate3dAnimation(float centerX, float centerY, float degrees, boolean reverse) {
        mCenterX = centerX;
        mCenterY = centerY;
        mDegrees = degrees;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        mCamera.save();
        if (mReverse) {
            mCamera.translate(0f, 0f, DEPTH_Z * interpolatedTime);
        }
        mCamera.rotateY(mDegrees * interpolatedTime);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
