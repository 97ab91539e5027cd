// Stand-in for the camera SDK's com.jni.tool.ToolCreatePdf2 (native SDK, not available here): what goes in a PDF.
package com.jni.tool;

/**
 * title, headmessage and message come GBK-encoded, one byte per char (UtilTools.encoderGbk);
 * headerfile and pic1..pic6 are image paths, empty when unused.
 */
public class ToolCreatePdf2 {
    public String filepath;
    public String title;
    public String headmessage;
    public String message;
    public String headerfile;
    public String pic1;
    public String pic2;
    public String pic3;
    public String pic4;
    public String pic5;
    public String pic6;
}
