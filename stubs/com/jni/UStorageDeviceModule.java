// Stand-in for the camera SDK's com.jni.UStorageDeviceModule (native SDK, not available here): PDF maker,
// licence server that always refuses, and no SDK camera present.
package com.jni;

import com.jni.tool.ToolCreatePdf2;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class UStorageDeviceModule {

    private static final UStorageDeviceModule sInstance = new UStorageDeviceModule();

    public final CommandHandle gStorageCommandHandle = new CommandHandle();

    public static UStorageDeviceModule getInstance() {
        return sInstance;
    }

    public static class CommandHandle {

        /**
         * Writes the PDF at tool.filepath with OpenPDF: header image, title, head message, the
         * pictures, then the remark, in that order. The texts are in a font with Chinese and Latin
         * glyphs. Returns 0, or, as the native call does, an error code (-1) when it cannot.
         */
        public int pdfCreate2(ToolCreatePdf2 tool) {
            try {
                writePdf(tool);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        private static void writePdf(ToolCreatePdf2 tool) throws Exception {
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(tool.filepath)).setStrictImageSequence(true);
            BaseFont chinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            document.open();
            float width = document.right() - document.left();
            float height = (document.top() - document.bottom()) / 2;
            String[] pictures = {tool.headerfile, tool.pic1, tool.pic2, tool.pic3, tool.pic4, tool.pic5, tool.pic6};
            for (int i = 0; i < pictures.length; i++) {
                if (pictures[i] != null && !pictures[i].isEmpty()) {
                    Image image = Image.getInstance(pictures[i]);
                    image.scaleToFit(width, height);
                    document.add(image);
                }
                if (i == 0) {
                    document.add(new Paragraph(decodeGbk(tool.title), new Font(chinese, 20, Font.BOLD)));
                    document.add(new Paragraph(decodeGbk(tool.headmessage), new Font(chinese)));
                }
            }
            document.add(new Paragraph(decodeGbk(tool.message), new Font(chinese)));
            document.close();
        }

        /** Undoes UtilTools.encoderGbk: each char is one GBK byte. */
        private static String decodeGbk(String text) throws Exception {
            if (text == null) {
                return "";
            }
            byte[] bytes = new byte[text.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) text.charAt(i);
            }
            return new String(bytes, "GBK");
        }

        /** The licence server: it always refuses, answering "". */
        public String caGetMissLic(String uuid, String androidVersion, String ssid, String appName,
                                   String modeName, int isUse4g) {
            return "";
        }

        /** No SDK camera is present: the write fails (-1). */
        public int cameraWifiSetLic(String sn, byte[] lic, int len) {
            return -1;
        }

        /** No SDK camera is present: nothing to configure (0). */
        public int cameraConfigJudgingMoved(int a, int b, int c, int d) {
            return 0;
        }
    }
}
