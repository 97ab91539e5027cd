/*
 * Reuses the plain screen layout, then fills its hidden entry row with the PDF setting text, shows
 * it and routes its click to open the PDF maker.
 */
package com.talrilia.ypc.uirelated.functionview.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.functionview.PlainScreenActivity;
import com.talrilia.ypc.uirelated.functionview.pdf.PdfMakeActivity;

/** Settings: the top bar and one entry that opens the PDF report maker. */
public class SettingActivity extends PlainScreenActivity {
    @Override
    protected int getTitleRes() {
        return R.string.Screens_Settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout, so the entry lookup below must come after this call.
        super.onCreate(savedInstanceState);
        TextView pdfEntry = findViewById(R.id.plain_screen_entry);
        pdfEntry.setText(R.string.Settings_PDF_Setting_Manufacture);
        pdfEntry.setVisibility(View.VISIBLE);
        setOnclickListener(pdfEntry);
    }

    @Override
    protected void Click(View v) {
        super.Click(v);
        // The top bar's back button is handled by the super call; only the entry opens
        // PdfMakeActivity.
        if (v.getId() == R.id.plain_screen_entry) {
            startActivity(new Intent(this, PdfMakeActivity.class));
        }
    }
}
