/*
 * Checks that checkPdfHeader clears a saved PDF header path whose file is gone but keeps a saved
 * logo path whose file exists.
 */
package com.talrilia.ypc.uirelated;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppConfigInitInstanceTest {

    @Test
    public void checkPdfHeader_forgetsMissingFileKeepsExisting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File logo = new File(activity.getFilesDir(), "logo.jpg");
        // The logo file must really exist on disk, or the kept-path half of the check would prove
        // nothing.
        assertTrue(logo.createNewFile());
        SpUtils sp = new SpUtils(activity);
        // Appending ".gone" gives a path beside the real file where no file is ever created.
        sp.putString(Constant.PDF_HEADER, logo.getPath() + ".gone");
        sp.putString(Constant.PDF_LOGO, logo.getPath());
        AppConfigInitInstance.getInstance().checkPdfHeader(activity);
        assertEquals("", sp.getString(Constant.PDF_HEADER, ""));
        assertEquals(logo.getPath(), sp.getString(Constant.PDF_LOGO, ""));
    }
}
