/*
 * Keeps one index, mCurrent, into its children. setCurrentImage shows that child, hides the rest
 * and reports the index. A swipe takes two steps: onInterceptTouchEvent records where the finger
 * went down and takes the gesture once it moves past the touch slop. On release, onTouchEvent then
 * steps the index by one.
 */
package com.talrilia.ypc.uirelated.otherabout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The home poster carousel. Its children (Image3DView posters) are laid out centred; only the
 * current one is visible. A horizontal swipe, while touchable, shows the next or previous poster
 * (wrapping round).
 */
public class Image3DSwitchView extends ViewGroup {
    public interface OnImageSwitchListener {
        void onImageSwitch(int position);
    }

    private final int mTouchSlop;
    private OnImageSwitchListener mListener;
    private boolean mTouchAble = true;
    private int mCurrent;
    private float mDownX;

    public Image3DSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts on the first poster once the children are inflated. No listener can be set yet,
        // so none hears of this.
        setCurrentImage(0);
    }

    /** Shows poster position and tells the listener. */
    public void setCurrentImage(int position) {
        mCurrent = position;
        // INVISIBLE rather than GONE keeps every poster measured and laid out.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
        if (mListener != null) {
            mListener.onImageSwitch(position);
        }
    }

    public void setmTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets the parent's own specs, so it is sized as if alone in the view.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres each child: a 300px-wide child in a 500px-wide view gets left 100.
            int left = (r - l - child.getMeasuredWidth()) / 2;
            int top = (b - t - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** Takes the touch from a clickable poster once the finger moves sideways. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // onTouchEvent measures the swipe against mDownX, so it must be recorded here, where
            // DOWN arrives even when a poster takes the touch.
            mDownX = event.getX();
        }
        return mTouchAble && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchAble) {
            return false;
        }
        float dx = event.getX() - mDownX;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > mTouchSlop) {
            int count = getChildCount();
            // A left swipe (dx < 0) goes forward, a right one back. Adding count - 1 avoids a
            // negative index: with 4 posters, back from 0 gives (0+3)%4 = 3.
            setCurrentImage((mCurrent + (dx < 0 ? 1 : count - 1)) % count);
        }
        return true;
    }
}
