package com.talrilia.ypc.uirelated.otherabout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** One poster of the home carousel (Image3DSwitchView). */
public class Image3DView extends ImageView {

    public Image3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
