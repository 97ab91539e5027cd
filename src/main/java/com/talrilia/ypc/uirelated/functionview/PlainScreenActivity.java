package com.talrilia.ypc.uirelated.functionview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SystemUtil;

/**
 * A screen that shows the app top bar (title and back) over an empty page. The tutorial,
 * settings, album-list and usage-points screens have no other content in this version.
 */
public abstract class PlainScreenActivity extends BaseActivity {

    /** The title shown in the top bar. */
    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        SystemUtil.setStatusBarColor2(this);
        ((TextView) findViewById(R.id.app_topbar_center_text)).setText(getTitleRes());
        setOnclickListener(findViewById(R.id.app_topbar_left_image));
    }

    @Override
    protected void Click(View v) {
        super.Click(v);
        if (v.getId() == R.id.app_topbar_left_image) {
            finish();
        }
    }
}
