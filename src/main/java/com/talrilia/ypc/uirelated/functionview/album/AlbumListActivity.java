package com.talrilia.ypc.uirelated.functionview.album;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.functionview.PlainScreenActivity;

/** Album list screen: the top bar only in this version. */
public class AlbumListActivity extends PlainScreenActivity {
    @Override
    protected int getTitleRes() {
        return R.string.Screens_Album;
    }
}
