package com.talrilia.ypc.uirelated;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens: views registered with setOnclickListener report their clicks to
 * Click, which subclasses override (calling super).
 */
public class BaseActivity extends Activity {

    protected void setOnclickListener(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Click(view);
            }
        });
    }

    protected void Click(View v) {
    }
}
