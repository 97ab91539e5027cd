/*
 * Builds the list from the camera folder's .jpg files and keeps those File objects in mFiles.
 * Their names show in a multiple-choice ListView whose rows share mFiles' positions. The ListView
 * holds the ticks itself; the click listener only undoes a tick beyond the limit, and Click reads
 * the ticks back by position on confirm. mFiles is filled once in onCreate, so photos saved while
 * this screen is open do not appear.
 */
package com.talrilia.ypc.uirelated.selectimage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SystemUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.selectimage.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the saved photos and lets the user tick up to MAX_SIZE of them. Confirm returns
 * RESULT_OK with the ticked pictures, in list order, under "EXTRA_RESULT"; back cancels.
 */
public class SelectImageActivity extends BaseActivity {
    /** How many pictures may be ticked; the caller sets it before starting the picker. */
    public static int MAX_SIZE = 6;
    private final List<File> mFiles = new ArrayList<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        SystemUtil.setStatusBarColor2(this);
        ((TextView) findViewById(R.id.app_topbar_center_text)).setText(R.string.Screens_Select_Image);

        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] files = new File(AppPathInfo.getSaveCameraDataPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(Constant.SAVE_PHOTO_SUFFIX)) {
                    mFiles.add(file);
                }
            }
        }
        // File compares by path, and all files share one folder, so this is case-sensitive name
        // order.
        Collections.sort(mFiles);
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        mList = findViewById(R.id.select_image_list);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // A tick past MAX_SIZE is taken back at once.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this runs, so the count includes this
                // tick. With MAX_SIZE 6, the seventh tick makes the count 7 and is undone.
                if (mList.getCheckedItemCount() > MAX_SIZE) {
                    mList.setItemChecked(position, false);
                    UtilTools.showToast(SelectImageActivity.this, String.format(Strings.getString(
                            R.string.Screens_Select_Max, SelectImageActivity.this), MAX_SIZE));
                }
            }
        });
        setOnclickListener(findViewById(R.id.app_topbar_left_image));
        setOnclickListener(findViewById(R.id.select_image_confirm));
    }

    @Override
    protected void Click(View v) {
        super.Click(v);
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                // Leaves with no result set, so the caller sees RESULT_CANCELED.
                finish();
                break;
            case R.id.select_image_confirm:
                ArrayList<Image> images = new ArrayList<>();
                // Positions never ticked are absent and read false. Positions match mFiles because
                // the adapter was built from it in the same order.
                SparseBooleanArray checked = mList.getCheckedItemPositions();
                for (int i = 0; i < mFiles.size(); i++) {
                    if (checked.get(i)) {
                        images.add(new Image(mFiles.get(i).getPath()));
                    }
                }
                // The list may be empty when nothing is ticked; the caller still gets RESULT_OK.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_RESULT", images));
                finish();
                break;
            default:
                break;
        }
    }
}
