package com.talrilia.ypc.uirelated.functionview.tutorial;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.functionview.PlainScreenActivity;

/** Tutorial screen: the top bar only in this version. */
public class TutorialActivity extends PlainScreenActivity {
    @Override
    protected int getTitleRes() {
        return R.string.Screens_Tutorial;
    }
}
