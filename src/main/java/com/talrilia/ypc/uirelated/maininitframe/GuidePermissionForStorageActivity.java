package com.talrilia.ypc.uirelated.maininitframe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;

/**
 * Tells the user why the app needs storage and asks for it. It always answers with result code
 * 114, on which Home checks the permission again. A refusal for good is remembered under
 * "STORAGE_PERMISSION_TAG", so Home sends the user to the app's settings next time.
 */
public class GuidePermissionForStorageActivity extends BaseActivity {
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_permission_storage);
        setOnclickListener(findViewById(R.id.guide_storage_allow));
    }

    @Override
    protected void Click(View v) {
        super.Click(v);
        if (v.getId() == R.id.guide_storage_allow) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // No rationale after a refusal means "don't ask again" was chosen.
        if (!granted && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new SpUtils(this).putBoolean("STORAGE_PERMISSION_TAG", true);
        }
        setResult(114);
        finish();
    }
}
