package com.talrilia.ypc.uirelated.functionview.usepoints;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.functionview.PlainScreenActivity;

/** Usage points screen (opened instead of the camera for the T5 models): the top bar only. */
public class UsePointsActivity extends PlainScreenActivity {
    @Override
    protected int getTitleRes() {
        return R.string.Screens_Use_Points;
    }
}
