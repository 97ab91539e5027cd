/*
 * Drives the licence dialog through its states in Robolectric tests. A fresh dialog starts at
 * Next. Each confirm click shows the spinner and hides the button until the refused request
 * returns the dialog to an internet-error state offering Retry. setUp resets the static
 * FunctionSwitch flags, which the dialog and the homepage read and change, so no test inherits
 * another's pop-up or offline state. retryWrite builds a dialog that opens straight in the
 * Retry-write state, and the last test lets the homepage create the dialog and recreate it across
 * pause and resume.
 */
package com.talrilia.ypc.uirelated.otherabout.dialog;

import static com.talrilia.ypc.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.license.SystemUtils;
import com.talrilia.ypc.uirelated.homepage.HomepageActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tv.danmaku.ijk.media.player.StandInWifiCamera;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The licence dialog against the licence server stand-in, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicFindDownloadDialogTest {

    @Before
    public void setUp() {
        StandInWifiCamera cam = StandInWifiCamera.current();
        // current() is null when no camera is running, hence the check.
        if (cam != null) cam.stop();
        // All three flags start false here; the homepage test sets them true itself.
        FunctionSwitch.Lic_Need_Online_Burning = FunctionSwitch.isOffline = FunctionSwitch.Lic_Pop_Show = false;
        FunctionSwitch.dialogTag = "";
        FunctionSwitch.deveceWifiSsid = FunctionSwitch.deviceModleName = "YPC-BK7231U-H2";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void assertText(int res, Dialog d, int id) {
        // Compares against the string resource rather than a literal, so wording changes in the
        // resources don't break the tests.
        assertEquals(RuntimeEnvironment.getApplication().getString(res),
                ((TextView) d.findViewById(id)).getText().toString());
    }

    /** Next or Retry: loading at once, the request runs off the main thread, its refusal shows Retry. */
    private static void confirmUntilRefused(LicFindDownloadDialog d) throws InterruptedException {
        View confirm = d.findViewById(R.id.lic_confirm_tv);
        confirm.performClick();
        // Checked before the looper is idled, so the switch to loading must happen inside the
        // click handler itself.
        assertEquals(View.VISIBLE, d.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        // Polls for at most 5 seconds, idling the main looper every 20 ms so results posted back
        // from the worker thread run; it ends once the button is visible again, and the assert
        // fails the test on timeout.
        for (long end = System.currentTimeMillis() + 5000; confirm.getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This tag is what lets a recreated dialog come back in the same state, as the homepage
        // test checks.
        assertEquals(LicFindDownloadDialog.TAG_INTENER_ERROR, d.getTag());
        assertText(R.string.App_Lic_Internet_Err, d, R.id.lic_state_tv);
        assertText(R.string.App_Lic_Retry, d, R.id.lic_confirm_tv);
    }

    @Test
    public void nextIsRefusedRetryAsksAgainBackCloses() throws Exception {
        // A bare Activity hosts the dialog, so no homepage logic takes part.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty tag gives the starting Next state asserted below.
        LicFindDownloadDialog d = new LicFindDownloadDialog(host, "");
        d.show();
        // Showing sets the shared flag; the back click at the end must clear it.
        assertTrue(FunctionSwitch.Lic_Pop_Show);
        assertEquals(LicFindDownloadDialog.TAG_NEXT, d.getTag());
        assertText(R.string.App_Lic_Find_New, d, R.id.lic_find_lic_tv);
        assertText(R.string.PDF_Guide_Next, d, R.id.lic_confirm_tv);

        confirmUntilRefused(d);
        // The UUID must exist after the first request and be 20 characters long, and the second
        // request must reuse it rather than make a new one.
        String uuid = SystemUtils.getUuid(host); // made for the first request
        assertEquals(20, uuid.length());
        confirmUntilRefused(d);
        assertEquals(uuid, SystemUtils.getUuid(host));

        d.findViewById(R.id.lic_back).performClick();
        assertFalse(d.isShowing());
        assertFalse(FunctionSwitch.Lic_Pop_Show);
    }

    /** A dialog reopened in the Retry-the-write state, with no licence stored and the camera offline. */
    private static LicFindDownloadDialog retryWrite() {
        CameraManager.getInstance().initCamera(new IjkVideoView(RuntimeEnvironment.getApplication()));
        // Passing the update-error tag opens the dialog directly in that state, skipping Next.
        LicFindDownloadDialog d = new LicFindDownloadDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                LicFindDownloadDialog.TAG_UPDATE_ERROR);
        d.show();
        return d;
    }

    @Test
    public void writeWithoutStoredLicenceEndsInRetry() throws Exception {
        LicFindDownloadDialog d = retryWrite();
        // With the camera reported online the click goes straight to the write; since no licence
        // is stored, the button comes back and the tag stays the update-error one.
        CameraManager.getInstance().licenseCheck(true, 3); // the camera is online
        View confirm = d.findViewById(R.id.lic_confirm_tv);
        confirm.performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals(LicFindDownloadDialog.TAG_UPDATE_ERROR, d.getTag());
    }

    @Test
    public void backWhileWaitingForTheCameraEndsTheWait() throws Exception {
        LicFindDownloadDialog d = retryWrite();
        d.findViewById(R.id.lic_confirm_tv).performClick(); // waits for the camera to come online
        d.findViewById(R.id.lic_back).performClick();
        Thread.sleep(100);
        // The log is cleared once back has had 100 ms to take effect; any wait message in the
        // following 200 ms means the wait kept running after the dialog closed.
        ShadowLog.clear();
        Thread.sleep(200);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("等待设备上线")));
    }

    @Test
    public void homeReopensDialogOnResumeInTheStateItHad() throws Exception {
        // With all three flags true, the homepage shows the licence dialog during setup, and by
        // the time setup returns isOffline has been set back to false.
        FunctionSwitch.Lic_Need_Online_Burning = FunctionSwitch.isOffline = FunctionSwitch.Lic_Pop_Show = true;
        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
        // The latest dialog is the one the homepage just showed.
        LicFindDownloadDialog first = (LicFindDownloadDialog) ShadowDialog.getLatestDialog();
        assertFalse(FunctionSwitch.isOffline);
        confirmUntilRefused(first);

        // Pause, set offline, resume: the homepage must replace the first dialog with a new
        // instance restored to the internet-error state the first had reached.
        home.pause();
        FunctionSwitch.isOffline = true; // the unlicensed camera went offline meanwhile
        home.resume();
        LicFindDownloadDialog again = (LicFindDownloadDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertFalse(first.isShowing());
        assertTrue(again.isShowing());
        assertEquals(LicFindDownloadDialog.TAG_INTENER_ERROR, again.getTag());
        assertText(R.string.App_Lic_Internet_Err, again, R.id.lic_state_tv);
    }
}
