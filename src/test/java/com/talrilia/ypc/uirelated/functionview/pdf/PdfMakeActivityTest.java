/*
 * Tests PdfMakeActivity under Robolectric: its step-by-step guides, the SelectImageActivity
 * picker, making a PDF and sharing it. Each guide is a layout added on top of the content view,
 * and top() reads from the newest one. setUp writes a.jpg and b.jpg into the camera data folder,
 * which the picker lists, and resets the picker's static limit. The tests move between guides with
 * button_right and button_pre and pass pictures back as a picker result. The PDF that is made is
 * then opened with the lowagie PdfReader and its content stream is walked to check its texts and
 * picture order.
 */
package com.talrilia.ypc.uirelated.functionview.pdf;

import static com.talrilia.ypc.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.functionview.pdf.thumbnails.GenerateThumb;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;
import com.talrilia.ypc.uirelated.selectimage.model.Image;
import com.talrilia.ypc.uirelated.selectimage.ui.SelectImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

/** PdfMakeActivity's guides, picker, making and sharing. */
@RunWith(RobolectricTestRunner.class)
public class PdfMakeActivityTest {
    private File mA, mB;

    @Before
    public void setUp() throws Exception {
        File dir = new File(AppPathInfo.getSaveCameraDataPath());
        dir.mkdirs();
        mA = jpeg(new File(dir, "a.jpg"), 0xff0000);
        mB = jpeg(new File(dir, "b.jpg"), 0x0000ff);
        // MAX_SIZE is static and pickerRefusesTickBeyondMaxSize lowers it to 1, so each test sets
        // it back to 6.
        SelectImageActivity.MAX_SIZE = 6;
    }

    private static File jpeg(File f, int rgb) throws Exception {
        return jpeg(f, rgb, 64, 48);
    }

    private static File jpeg(File f, int rgb, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // XOR with x*y varies the pixels, so each JPEG is not one flat colour.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb ^ (x * y));
        ImageIO.write(img, "jpg", f);
        return f;
    }

    private static void idle() {
        // Moves the main looper's clock on by 200 ms, so short delayed tasks run as well as
        // pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The view with that id in the guide on top (the last child of the content). */
    private static View top(Activity a, int id) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The newest guide is the last child, so a view id that several guides share resolves to
        // the one on top.
        return content.getChildAt(content.getChildCount() - 1).findViewById(id);
    }

    /** Opens the activity and enters a title and type; the pictures guide is then up. */
    private static PdfMakeActivity openAndTitle() {
        PdfMakeActivity a = Robolectric.buildActivity(PdfMakeActivity.class).setup().get();
        idle();
        assertNotNull(top(a, R.id.pdf_guide_title_hint));
        ((TextView) top(a, R.id.pdf_title_input)).setText("Bridge");
        ((TextView) top(a, R.id.pdf_title_type_input)).setText("TypeX7");
        top(a, R.id.button_right).performClick();
        assertNotNull(top(a, R.id.pdf_guide_pic_hint));
        // Searching the whole activity finds no title hint, which shows the title guide was
        // removed and not just covered.
        assertNull(a.findViewById(R.id.pdf_guide_title_hint));
        return a;
    }

    @Test
    public void guidesLeadFromTitleThroughPicturesToRemark() {
        PdfMakeActivity a = openAndTitle();
        top(a, R.id.pdf_text_1).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(6, SelectImageActivity.MAX_SIZE);
        // The picker lists both photos; tick both and confirm.
        SelectImageActivity pick = Robolectric.buildActivity(SelectImageActivity.class, req.intent).setup().get();
        ListView list = pick.findViewById(R.id.select_image_list);
        // The two pictures are a.jpg and b.jpg from setUp. Ticking rows 0 and 1 gives a then b, as
        // the slot checks below expect.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        pick.findViewById(R.id.select_image_confirm).performClick();
        assertTrue(pick.isFinishing());
        // Hands the picker's result code and intent back to PdfMakeActivity as though the picker
        // had returned normally.
        shadowOf(a).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(mA.getPath(), ReflectionHelpers.getField(a, "mPicFile1"));
        assertEquals(mB.getPath(), ReflectionHelpers.getField(a, "mPicFile2"));
        // An unfilled slot holds an empty string, not null.
        assertEquals("", ReflectionHelpers.getField(a, "mPicFile3"));

        top(a, R.id.button_right).performClick();
        assertNotNull(top(a, R.id.pdf_guide_remark_hint));
        assertNull(a.findViewById(R.id.pdf_guide_pic_hint));
        top(a, R.id.button_pre).performClick();
        assertNotNull(top(a, R.id.pdf_guide_pic_hint));
        assertNull(a.findViewById(R.id.pdf_guide_remark_hint));
    }

    @Test
    public void makeWritesPdfWithTextsAndPicturesAndShareSendsIt() throws Exception {
        PdfMakeActivity a = openAndTitle();
        top(a, R.id.pdf_text_1).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // Slots 1-5 get a.jpg, slot 6 a low, wide picture that fits below slot 4 where slot 5 does not.
        File low = jpeg(new File(mA.getParent(), "low.jpg"), 0x00ff00, 96, 32);
        Image a1 = new Image(mA.getPath());
        Intent result = new Intent().putParcelableArrayListExtra("EXTRA_RESULT", new ArrayList<>(
                Arrays.asList(a1, a1, a1, a1, a1, new Image(low.getPath()))));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result);
        top(a, R.id.button_right).performClick();
        ((TextView) top(a, R.id.pdf_remark_text)).setText("Crack at joint");
        top(a, R.id.button_right).performClick();
        View share = a.findViewById(R.id.pdf_make_share);
        // The PDF is made off the main thread, so this loop runs main-thread work and sleeps for
        // up to 10 seconds until share is enabled.
        long end = System.currentTimeMillis() + 10000;
        while (!share.isEnabled() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(share.isEnabled());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        File[] pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        // The test expects exactly one PDF in the folder.
        assertEquals(1, pdfs.length);
        // The texts' font is encoded UniGB-UCS2-H, two bytes a character, which PdfTextExtractor does
        // not decode: the strings the pages show are read as such. The pictures: L low, else A.
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        StringBuilder text = new StringBuilder();
        StringBuilder order = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            PdfDictionary xObjects = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            PdfContentParser content = new PdfContentParser(new PRTokeniser(reader.getPageContent(p)));
            // Each parse fills op with an operator's operands and puts the operator last; an empty
            // list means the content stream is finished.
            for (ArrayList<PdfObject> op = new ArrayList<>(); !content.parse(op).isEmpty(); ) {
                String operator = op.get(op.size() - 1).toString();
                if (operator.equals("Tj")) {
                    text.append(new String(((PdfString) op.get(0)).getBytes(), StandardCharsets.UTF_16BE));
                } else if (operator.equals("Do")) {
                    // The name after Do refers to an image in the page's XObject resources, which
                    // gives its pixel width and height.
                    PdfDictionary image = xObjects.getAsStream((PdfName) op.get(0));
                    order.append(image.getAsNumber(PdfName.WIDTH).intValue()
                            > 2 * image.getAsNumber(PdfName.HEIGHT).intValue() ? 'L' : 'A');
                }
            }
        }
        String t = text.toString();
        // The title shows up with a fixed suffix added, and the type and remark show up as typed.
        assertTrue(t, t.contains("Bridge检测报告") && t.contains("TypeX7") && t.contains("Crack at joint"));
        // Five A's then one L means the pictures were drawn in slot order across all pages.
        assertEquals("AAAAAL", order.toString());

        share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SEND intent inside the chooser carries the very file that was written, as its stream
        // Uri.
        assertEquals(pdfs[0].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void pdfThatCannotBeWrittenShowsFailureAndLeavesShareOff() throws Exception {
        File folder = new File(AppPathInfo.getSavePdfPath());
        folder.getParentFile().mkdirs();
        // A plain file at the PDF folder's path stops the folder from being made, so writing the
        // PDF fails.
        folder.createNewFile(); // a file where the PDF folder should be
        PdfMakeActivity a = openAndTitle();
        top(a, R.id.button_right).performClick();
        // Two clicks pass the picture and remark guides with nothing picked, which starts the
        // making.
        top(a, R.id.button_right).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.Util_Result_Failure), ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.pdf_make_share).isEnabled());
    }

    @Test
    public void shareBeforeAnyPdfShowsNoFileElseSendsLastSaved() throws Exception {
        PdfMakeActivity a = Robolectric.buildActivity(PdfMakeActivity.class).setup().get();
        View share = a.findViewById(R.id.pdf_make_share);
        // Share starts disabled, yet performClick still reaches its handler, which shows the
        // no-file toast.
        assertFalse(share.isEnabled());
        share.performClick();
        assertEquals("No PDF file yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A PDF saved earlier in the folder is shared instead.
        File old = new File(AppPathInfo.getSavePdfPath(), "old.pdf");
        old.getParentFile().mkdirs();
        // An empty file is enough: share sends the file found in the folder even though no PDF was
        // made in this session.
        old.createNewFile();
        share.performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(old.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void pickerRefusesTickBeyondMaxSize() {
        SelectImageActivity.MAX_SIZE = 1;
        SelectImageActivity pick = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ListView list = pick.findViewById(R.id.select_image_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // With a limit of 1, the second tick is undone and a toast names the limit.
        assertFalse(list.isItemChecked(1));
        assertEquals("You can select up to 1 pictures", ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.select_image_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        ArrayList<Image> images = shadowOf(pick).getResultIntent().getParcelableArrayListExtra("EXTRA_RESULT");
        assertEquals(1, images.size());
        // Only the first ticked picture, a.jpg, comes back in the result.
        assertEquals(mA.getPath(), images.get(0).getPath());
    }

    @Test
    public void thumbIsEmptyForNoPathOrMissingFile() {
        // Both an empty path and a missing file give an empty thumbnail path.
        assertEquals("", GenerateThumb.generateThumb2Path(""));
        assertEquals("", GenerateThumb.generateThumb2Path(new File(mA.getParent(), "gone.jpg").getPath()));
    }
}
