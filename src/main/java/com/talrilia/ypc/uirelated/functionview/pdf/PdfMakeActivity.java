/*
 * Collects a report title, a second heading line, up to six photos and a remark through a chain of
 * three NewbieGuide overlays, then builds a PDF from them through a native command handle on a
 * background thread and lets the user share the result. Setup posts a delayed SCROLL_TOP message
 * whose handler opens the title overlay; each overlay's buttons remove it and open the next or
 * previous one, and the last one starts makePdfFile. Header, logo and remark paths start from
 * SpUtils preferences, and the title fields and remark are written back there as the user confirms
 * them. makePdf2 reports its outcome to the main-thread Handler, which closes the progress dialog,
 * shows a toast and, on success, enables sharing of the path kept in mSavePath.
 */
package com.talrilia.ypc.uirelated.functionview.pdf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.bumptech.glide.Glide;
import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.AppConfigInitInstance;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.functionview.pdf.thumbnails.GenerateThumb;
import com.talrilia.ypc.uirelated.maininitframe.MainFrameHandleInstance;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.FileUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SystemUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.talrilia.ypc.uirelated.selectimage.model.Image;
import com.talrilia.ypc.uirelated.selectimage.ui.SelectImageActivity;
import com.jni.UStorageDeviceModule;
import com.jni.tool.ToolCreatePdf2;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity behind the PDF making screen; as its own click listener it only handles the back arrow
 * and the share button, while the overlays carry their own listeners.
 */
public class PdfMakeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picker request codes, one per starting slot: the suffix is how many images the picker may
     * return, so _6 starts filling at slot 1 and _1 fills only slot 6. onActivityResult uses the
     * code to find the slot the first returned image goes to.
     */
    private static final int SELECT_IMAGE_REQUEST_6 = 17;
    private static final int SELECT_IMAGE_REQUEST_5 = 18;
    private static final int SELECT_IMAGE_REQUEST_4 = 19;
    private static final int SELECT_IMAGE_REQUEST_3 = 20;
    private static final int SELECT_IMAGE_REQUEST_2 = 21;
    private static final int SELECT_IMAGE_REQUEST_1 = 22;
    /**
     * Handler message that scrolls the page to the top and opens the title overlay; it shares
     * mHandler's switch with the three result codes below, so its value must differ from theirs.
     */
    private static final int SCROLL_TOP = 0x12C;
    /**
     * Result codes read by mHandler's switch; makePdf2 posts MAKE_SUCCESSFUL on a zero native
     * result and MAKE_ERROR otherwise.
     */
    public static final int MAKE_SUCCESSFUL = 0;
    public static final int MAKE_ERROR = 1;
    public static final int MAKE_IMAGE_ERROR = 2;
    protected LinearLayout mTopBar;
    protected TextView mTitle;
    protected ImageView mBack;
    private RelativeLayout mPdfHeader;
    private ImageView mPdfHeaderIcon;
    private TextView mPdfHeaderHint;
    private EditText mPdfRemarkEd;
    /**
     * Inputs for the PDF. Header, logo and remark start from SpUtils in setHeaderFooterLogo, the
     * title pair is loaded when the title overlay inflates, and each mPicFileN is the path picked
     * for slot N, staying empty until a selection fills it.
     */
    private String mHeaderPath = "";
    private String mFooterPath = "";
    private String mLogoPath = "";
    private String mTitleInput = "";
    private String mTitleSecondInput = "";
    private String mPicFile1 = "";
    private String mPicFile2 = "";
    private String mPicFile3 = "";
    private String mPicFile4 = "";
    private String mPicFile5 = "";
    private String mPicFile6 = "";
    private String mRemark = "";
    /**
     * Path of the last PDF this activity made successfully; the share button tries this file
     * before falling back to the save folder.
     */
    private String mSavePath = "";
    private ImageView mPdfLogo, mPic1, mPic2, mPic3, mPic4, mPic5, mPic6;
    private LinearLayout mPdfTitle;
    private TextView mPdfTitleInput, mPdfTitleSecondInput, mPdfTitleContent, mOldTv, mNewTv, mPdfRemark;
    private RelativeLayout mPdfRemarkRl;
    private ImageView mMakePicBtn;
    private ImageView mShareBtn;
    /**
     * Controllers for the three overlays, kept so each button handler can remove its own overlay
     * before opening the next one.
     */
    private Controller mTitleGuide, mPicGuide, mRemarkGuide;

    /**
     * Created during activity construction on the main thread, so messages posted from the worker
     * thread in makePdf2 are handled on the UI thread, where views and dialogs may be touched.
     * Every result branch hides the progress dialog that makePdfFile showed; only success enables
     * the share button that initView disabled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MAKE_SUCCESSFUL:
                    mShareBtn.setEnabled(true);
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showResultToast(PdfMakeActivity.this, true);
                    break;
                case MAKE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showResultToast(PdfMakeActivity.this, false);
                    break;
                case MAKE_IMAGE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PdfMakeActivity.this, Strings.getString(R.string.PDF_Image_Error, PdfMakeActivity.this));
                    break;
                case SCROLL_TOP:
                    // Scrolling first puts mPdfTitle, the view the title overlay highlights, back
                    // at its top-of-page position before that overlay opens.
                    mScrollView.scrollTo(0, 0);
                    setGuideTitle();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Image views inside the picture overlay, rebound each time that overlay inflates;
     * onActivityResult loads every picked image into the matching one so the overlay previews the
     * choice as well as the page.
     */
    private ImageView mGuidePic1, mGuidePic2, mGuidePic3, mGuidePic4, mGuidePic5, mGuidePic6, mPdfGuideRemarkPic;
    /**
     * Shared listener for the picture overlay. Text button k opens the picker allowing 7 − k
     * images with the code for that starting slot; for example pdf_text_4 calls gotoSelectImage(3,
     * SELECT_IMAGE_REQUEST_3), so up to three images fill slots 4, 5 and 6. The pre and right
     * buttons remove this overlay and open the title or the remark overlay.
     */
    private View.OnClickListener mGuidePicClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pdf_text_1:
                    gotoSelectImage(6, SELECT_IMAGE_REQUEST_6);
                    break;
                case R.id.pdf_text_2:
                    gotoSelectImage(5, SELECT_IMAGE_REQUEST_5);
                    break;
                case R.id.pdf_text_3:
                    gotoSelectImage(4, SELECT_IMAGE_REQUEST_4);
                    break;
                case R.id.pdf_text_4:
                    gotoSelectImage(3, SELECT_IMAGE_REQUEST_3);
                    break;
                case R.id.pdf_text_5:
                    gotoSelectImage(2, SELECT_IMAGE_REQUEST_2);
                    break;
                case R.id.pdf_text_6:
                    gotoSelectImage(1, SELECT_IMAGE_REQUEST_1);
                    break;
                case R.id.button_pre:
                    mPicGuide.remove();
                    setGuideTitle();
                    break;
                case R.id.button_right:
                    mPicGuide.remove();
                    setGuideRemark();
                    break;
            }
        }
    };
    private ScrollView mScrollView;
    private SpUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setClickEffect runs before super.onCreate; after the layout is set, initView must come
        // before initData, which writes into the views it looks up, and before initListener.
        UtilTools.setClickEffect(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_make);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens for the text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemUtil.setStatusBarColor2(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Looks up each view once; the header icon and size hint are searched inside mPdfHeader
     * because they belong to that block.
     */
    private void initView() {
        // 顶栏
        mTopBar = findViewById(R.id.setting_topbar);
        mTitle = findViewById(R.id.app_topbar_center_text);
        mBack = findViewById(R.id.app_topbar_left_image);
        mPdfHeader = findViewById(R.id.pdf_header);
        mPdfHeaderIcon = mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
        mPdfLogo = findViewById(R.id.pdf_logo);
        mPdfTitle = findViewById(R.id.pdf_title);
        mPdfTitleInput = findViewById(R.id.pdf_title_input);
        mPdfTitleContent = findViewById(R.id.pdf_title_content);
        mPdfTitleSecondInput = findViewById(R.id.pdf_title_type_input);
        mOldTv = findViewById(R.id.pdf_pic_old);
        mNewTv = findViewById(R.id.pdf_pic_new);
        mPic1 = findViewById(R.id.pdf_pic_1);
        mPic2 = findViewById(R.id.pdf_pic_2);
        mPic3 = findViewById(R.id.pdf_pic_3);
        mPic4 = findViewById(R.id.pdf_pic_4);
        mPic5 = findViewById(R.id.pdf_pic_5);
        mPic6 = findViewById(R.id.pdf_pic_6);
        mPdfRemarkRl = findViewById(R.id.pdf_remark_rl);
        mPdfRemark = findViewById(R.id.pdf_remark);
        mPdfRemarkEd = findViewById(R.id.pdf_remark_text);
        mMakePicBtn = findViewById(R.id.pdf_make_save);
        mShareBtn = findViewById(R.id.pdf_make_share);
        // Sharing stays disabled until mHandler receives MAKE_SUCCESSFUL.
        mShareBtn.setEnabled(false);
        mScrollView = findViewById(R.id.pdf_scrollview);


        // Runs after the views exist and before initData reads the PDF_HEADER preference in
        // setHeaderFooterLogo.
        AppConfigInitInstance.getInstance().checkPdfHeader(PdfMakeActivity.this);
    }

    /**
     * Fills the fixed labels through Strings and loads the stored header, logo and remark; spUtils
     * has to be created before setHeaderFooterLogo reads from it.
     */
    private void initData() {
        // 顶栏背景色
        mTopBar.setBackgroundColor(getResources().getColor(R.color.apptakeaction));
        // 标题
        mTitle.setTextColor(getResources().getColor(R.color.appwhite));
        mTitle.setText(Strings.getString(R.string.Settings_PDF_Setting_Manufacture, this));
        mTitle.setVisibility(View.VISIBLE);
        // 图标
        mBack.setImageResource(R.drawable.ic_app_back_white);
        mBack.setVisibility(View.VISIBLE);
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));

        mPdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, this));
        mOldTv.setText(Strings.getString(R.string.PDF_PIC_Old, this));
        mNewTv.setText(Strings.getString(R.string.PDF_PIC_New, this));
        mPdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, this));

        spUtils = new SpUtils(this);
        setHeaderFooterLogo();
        // The title overlay is not opened directly here; the 100 ms delayed SCROLL_TOP message
        // lets mHandler scroll and open it after onCreate has returned.
        mHandler.sendEmptyMessageDelayed(SCROLL_TOP, 100);
    }

    /**
     * Reads header, footer and logo paths from SpUtils, each defaulting to empty. With no header
     * the size hint stays visible in place of an image; otherwise the hint is hidden and the
     * header is loaded into mPdfHeaderIcon. The mRemark read here is what makePdf2 uses unless the
     * remark overlay replaces it.
     */
    private void setHeaderFooterLogo() {
        mHeaderPath = spUtils.getString(Constant.PDF_HEADER, "");
        mFooterPath = spUtils.getString(Constant.PDF_FOOTER, "");
        mLogoPath = spUtils.getString(Constant.PDF_LOGO, "");
        if (TextUtils.isEmpty(mHeaderPath)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(PdfMakeActivity.this).load(mHeaderPath).into(mPdfHeaderIcon);
        }
        Glide.with(PdfMakeActivity.this).load(mLogoPath).into(mPdfLogo);

        mRemark = spUtils.getString(Constant.PDF_REMARK, "");
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity; share looks for a PDF to hand to FileUtil.shareDoc.
        switch (v.getId()) {
            case R.id.app_topbar_left_image://点击返回
                finish();
                break;
            case R.id.pdf_make_share:
                File file = new File(mSavePath);
                // If the file at mSavePath is absent, for example before any successful make, the
                // save folder is searched instead.
                if (file.exists()) {
                    FileUtil.shareDoc(mSavePath, this);
                } else {
                    File savePdfDir = new File(AppPathInfo.getSavePdfPath());
                    File[] fs = savePdfDir.listFiles();
                    // listFiles gives null when the folder is missing or unreadable, and a
                    // zero-length array when it is empty; both lead to the no-file toast.
                    if (fs != null && fs.length > 0) {
                        // The file shared is simply the final entry of the array as listFiles
                        // returns it; no sort is applied.
                        FileUtil.shareDoc(fs[fs.length - 1].getPath(), this);
                    } else {
                        UtilTools.showToast(this, Strings.getString(R.string.PDF_No_Save_File, this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The limit is passed through the static SelectImageActivity.MAX_SIZE, so it must be set
     * before startActivityForResult and stays in effect for any later picker launch until written
     * again.
     */
    private void gotoSelectImage(int imageSize, int code) {
        SelectImageActivity.MAX_SIZE = imageSize;
        Intent intent = new Intent(PdfMakeActivity.this, SelectImageActivity.class);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");
                LogWD.writeMsg(this, 2, "SELECT_IMAGE_REQUEST_6 = " + images.size());
                // Starting slot 1: indices 0 to 5 cover all six slots, and any image past index 5
                // matches no branch and is dropped.
                if (requestCode == SELECT_IMAGE_REQUEST_6) {
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile1 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic1);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic1);
                        } else if (i == 1) {
                            mPicFile2 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic2);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic2);
                        } else if (i == 2) {
                            mPicFile3 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic3);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic3);
                        } else if (i == 3) {
                            mPicFile4 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic4);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic4);
                        } else if (i == 4) {
                            mPicFile5 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic5);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic5);
                        } else if (i == 5) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                } else if (requestCode == SELECT_IMAGE_REQUEST_5) {
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile2 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic2);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic2);
                        } else if (i == 1) {
                            mPicFile3 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic3);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic3);
                        } else if (i == 2) {
                            mPicFile4 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic4);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic4);
                        } else if (i == 3) {
                            mPicFile5 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic5);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic5);
                        } else if (i == 4) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                } else if (requestCode == SELECT_IMAGE_REQUEST_4) {
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile3 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic3);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic3);
                        } else if (i == 1) {
                            mPicFile4 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic4);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic4);
                        } else if (i == 2) {
                            mPicFile5 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic5);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic5);
                        } else if (i == 3) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                } else if (requestCode == SELECT_IMAGE_REQUEST_3) {
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile4 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic4);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic4);
                        } else if (i == 1) {
                            mPicFile5 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic5);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic5);
                        } else if (i == 2) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                } else if (requestCode == SELECT_IMAGE_REQUEST_2) {
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile5 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic5);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic5);
                        } else if (i == 1) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                } else if (requestCode == SELECT_IMAGE_REQUEST_1) {
                    // Only index 0 is used here, since slot 6 is the last slot.
                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);
                        if (i == 0) {
                            mPicFile6 = image.getPath();

                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mPic6);
                            Glide.with(PdfMakeActivity.this).load(image.getPath()).into(mGuidePic6);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the first overlay over mPdfTitle. alwaysShow(true) shows it on every call instead of
     * once per label, and setEverywhereCancelable(false) keeps taps outside from closing it, so
     * the user leaves only through its button.
     */
    private void setGuideTitle() {
        mTitleGuide = NewbieGuide.with(this)
                .setLabel("guide1")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(mPdfTitle)
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.guide_set_title)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view) {
                                EditText pdfTitleInput = view.findViewById(R.id.pdf_title_input);
                                TextView pdfTitleContent = view.findViewById(R.id.pdf_title_content);

                                EditText pdfMotorcyleTypeInput = view.findViewById(R.id.pdf_title_type_input);
                                TextView pdfTitleHint = view.findViewById(R.id.pdf_guide_title_hint);
                                TextView rightButton = view.findViewById(R.id.button_right);
                                pdfTitleInput.setEnabled(true);
                                pdfMotorcyleTypeInput.setEnabled(true);

                                // Reloaded from SpUtils on each inflate, so coming back through
                                // the picture overlay's pre button shows the values saved by the
                                // last tap on next.
                                mTitleInput = spUtils.getString(Constant.PDF_TITLE, "");
                                mTitleSecondInput = spUtils.getString(Constant.PDF_MOTORCYLE, "");
                                pdfTitleInput.setText(mTitleInput);
                                pdfMotorcyleTypeInput.setText(mTitleSecondInput);

                                mPdfTitleInput.setText(mTitleInput);

                                pdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, PdfMakeActivity.this));
                                pdfTitleHint.setText(Strings.getString(R.string.PDF_Title_Hint, PdfMakeActivity.this));
                                rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, PdfMakeActivity.this));

                                // The font is read from assets on each inflate and applied only to
                                // the hint and the next button.
                                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
                                pdfTitleHint.setTypeface(typeface);
                                rightButton.setTypeface(typeface);

                                rightButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Next: reads both overlay fields, stores them under
                                        // PDF_TITLE and PDF_MOTORCYLE, mirrors them into the
                                        // page's text views, then removes this overlay before
                                        // opening the picture overlay; these fields are what
                                        // makePdf2 later puts in the PDF.
                                        mTitleInput = pdfTitleInput.getText().toString();
                                        mTitleSecondInput = pdfMotorcyleTypeInput.getText().toString();

                                        LogWD.writeMsg(this, 65536, "保存输入字段");
                                        spUtils.putString(Constant.PDF_TITLE, mTitleInput);
                                        spUtils.putString(Constant.PDF_MOTORCYLE, mTitleSecondInput);

                                        mPdfTitleInput.setText(mTitleInput);
                                        mPdfTitleSecondInput.setText(mTitleSecondInput);

                                        mTitleGuide.remove();
                                        setGuidePic();
                                    }
                                });
                            }
                        })
                )
                .show();
    }

    /**
     * Second overlay, without a highlight. Each inflate rebinds mGuidePic1 to mGuidePic6 to the
     * new layout's image views so later picker results land in the overlay on screen; all six
     * select labels and both navigation buttons go to mGuidePicClick.
     */
    private void setGuidePic() {
        mPicGuide = NewbieGuide.with(this)
                .setLabel("guide2")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.guide_set_pic)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view) {
                                TextView pdfPicOld = view.findViewById(R.id.pdf_pic_old);
                                TextView pdfPicNew = view.findViewById(R.id.pdf_pic_new);

                                pdfPicOld.setText(Strings.getString(R.string.PDF_PIC_Old, PdfMakeActivity.this));
                                pdfPicNew.setText(Strings.getString(R.string.PDF_PIC_New, PdfMakeActivity.this));

                                mGuidePic1 = view.findViewById(R.id.pdf_pic_1);
                                TextView pdfText_1 = view.findViewById(R.id.pdf_text_1);
                                mGuidePic2 = view.findViewById(R.id.pdf_pic_2);
                                TextView pdfText_2 = view.findViewById(R.id.pdf_text_2);
                                mGuidePic3 = view.findViewById(R.id.pdf_pic_3);
                                TextView pdfText_3 = view.findViewById(R.id.pdf_text_3);
                                mGuidePic4 = view.findViewById(R.id.pdf_pic_4);
                                TextView pdfText_4 = view.findViewById(R.id.pdf_text_4);
                                mGuidePic5 = view.findViewById(R.id.pdf_pic_5);
                                TextView pdfText_5 = view.findViewById(R.id.pdf_text_5);
                                mGuidePic6 = view.findViewById(R.id.pdf_pic_6);
                                TextView pdfText_6 = view.findViewById(R.id.pdf_text_6);

                                pdfText_1.setVisibility(View.VISIBLE);
                                pdfText_2.setVisibility(View.VISIBLE);
                                pdfText_3.setVisibility(View.VISIBLE);
                                pdfText_4.setVisibility(View.VISIBLE);
                                pdfText_5.setVisibility(View.VISIBLE);
                                pdfText_6.setVisibility(View.VISIBLE);

                                TextView pdfPicHint = view.findViewById(R.id.pdf_guide_pic_hint);
                                TextView rightBtn = view.findViewById(R.id.button_right);
                                TextView preBtn = view.findViewById(R.id.button_pre);

                                pdfText_1.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfText_2.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfText_3.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfText_4.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfText_5.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfText_6.setText(Strings.getString(R.string.PDF_File_Select, PdfMakeActivity.this));
                                pdfPicHint.setText(Strings.getString(R.string.PDF_PIC_Hint, PdfMakeActivity.this));
                                rightBtn.setText(Strings.getString(R.string.PDF_Guide_Next, PdfMakeActivity.this));
                                preBtn.setText(Strings.getString(R.string.PDF_Guide_Pre, PdfMakeActivity.this));

                                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
                                pdfPicHint.setTypeface(typeface);
                                rightBtn.setTypeface(typeface);
                                preBtn.setTypeface(typeface);
                                pdfText_1.setTypeface(typeface);
                                pdfText_2.setTypeface(typeface);
                                pdfText_3.setTypeface(typeface);
                                pdfText_4.setTypeface(typeface);
                                pdfText_5.setTypeface(typeface);
                                pdfText_6.setTypeface(typeface);

                                pdfText_1.setOnClickListener(mGuidePicClick);
                                pdfText_2.setOnClickListener(mGuidePicClick);
                                pdfText_3.setOnClickListener(mGuidePicClick);
                                pdfText_4.setOnClickListener(mGuidePicClick);
                                pdfText_5.setOnClickListener(mGuidePicClick);
                                pdfText_6.setOnClickListener(mGuidePicClick);

                                preBtn.setOnClickListener(mGuidePicClick);
                                rightBtn.setOnClickListener(mGuidePicClick);
                            }
                        })
                )
                .show();
    }

    /**
     * Third overlay. Its make button removes the overlay, copies the typed remark into mRemark and
     * the page field, stores it under PDF_REMARK and starts makePdfFile; its pre button removes
     * the overlay and reopens the picture overlay.
     */
    private void setGuideRemark() {
        mRemarkGuide = NewbieGuide.with(this)
                .setLabel("guide3")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.guide_set_remark)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view) {
                                TextView pdfRemark = view.findViewById(R.id.pdf_remark);
                                EditText pdfRemarkEd = view.findViewById(R.id.pdf_remark_text);

                                pdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, PdfMakeActivity.this));
                                pdfRemarkEd.setEnabled(true);

                                TextView pdfRemarkHint = view.findViewById(R.id.pdf_guide_remark_hint);
                                TextView rightBtn = view.findViewById(R.id.button_right);
                                TextView preBtn = view.findViewById(R.id.button_pre);

                                pdfRemarkHint.setText(Strings.getString(R.string.PDF_Title_Hint, PdfMakeActivity.this));
                                rightBtn.setText(Strings.getString(R.string.PDF_MAKE, PdfMakeActivity.this));
                                preBtn.setText(Strings.getString(R.string.PDF_Guide_Pre, PdfMakeActivity.this));

                                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
                                pdfRemarkHint.setTypeface(typeface);
                                rightBtn.setTypeface(typeface);
                                preBtn.setTypeface(typeface);

                                rightBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRemarkGuide.remove();

                                        // The overlay field is not filled from mRemark on inflate,
                                        // so whatever it holds when make is tapped, even an empty
                                        // text, replaces the stored remark.
                                        mRemark = pdfRemarkEd.getText().toString();
                                        mPdfRemarkEd.setText(mRemark);

                                        spUtils.putString(Constant.PDF_REMARK, mRemark);

                                        makePdfFile();
                                    }
                                });

                                preBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRemarkGuide.remove();

                                        setGuidePic();
                                    }
                                });

                            }
                        })
                )
                .show();
    }

    /**
     * Shows the progress dialog on the UI thread, then runs makePdf2 on a new thread so the
     * thumbnail work and native call stay off the main thread; the dialog is closed only by the
     * result message mHandler receives.
     */
    private void makePdfFile() {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                makePdf2();
            }
        }.start();
    }

    // create pdf file
    private void makePdf2() {
        // Creates the save folder, parents included, when it does not exist yet, before the native
        // call writes into it.
        File file = new File(AppPathInfo.getSavePdfPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the millisecond timestamp from UtilTools with each colon turned into a
        // hyphen, followed by Constant.SAVE_PDF_SUFFIX, so runs in different milliseconds write
        // separate files rather than overwriting one.
        String timeName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        timeName = timeName.replace(":", "-");
        String savePath = AppPathInfo.getSavePdfPath() + File.separator + timeName + Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 65536, "savePath: " + savePath);
        // ToolCreatePdf2 is filled field by field and passed to pdfCreate2. The title gets a fixed
        // report suffix appended and, like the second line and the remark, passes through
        // UtilTools.encoderGbk; the header and picture paths are set as plain strings.
        ToolCreatePdf2 toolCreatePdf = new ToolCreatePdf2();
        toolCreatePdf.filepath = savePath;
        toolCreatePdf.title = UtilTools.encoderGbk(mTitleInput + "检测报告");
        toolCreatePdf.headmessage = UtilTools.encoderGbk(mTitleSecondInput);
        toolCreatePdf.message = UtilTools.encoderGbk(mRemark);
        LogWD.writeMsg(this, 65536, "mRemark: " + mRemark);
        toolCreatePdf.headerfile = mHeaderPath;

        // The PDF receives whatever GenerateThumb.generateThumb2Path returns for each slot, not
        // the picked photo path itself; slots never picked pass their empty path to it.
        toolCreatePdf.pic1 = GenerateThumb.generateThumb2Path(mPicFile1);
        LogWD.writeMsg(this, 65536, "picFile1: " + toolCreatePdf.pic1);
        toolCreatePdf.pic2 = GenerateThumb.generateThumb2Path(mPicFile2);
        LogWD.writeMsg(this, 65536, "picFile2: " + toolCreatePdf.pic2);
        toolCreatePdf.pic3 = GenerateThumb.generateThumb2Path(mPicFile3);
        LogWD.writeMsg(this, 65536, "picFile3: " + toolCreatePdf.pic3);
        toolCreatePdf.pic4 = GenerateThumb.generateThumb2Path(mPicFile4);
        LogWD.writeMsg(this, 65536, "picFile4: " + toolCreatePdf.pic4);
        toolCreatePdf.pic5 = GenerateThumb.generateThumb2Path(mPicFile5);
        LogWD.writeMsg(this, 65536, "picFile5: " + toolCreatePdf.pic5);
        toolCreatePdf.pic6 = GenerateThumb.generateThumb2Path(mPicFile6);
        LogWD.writeMsg(this, 65536, "picFile6: " + toolCreatePdf.pic6);

        // Success is posted only when pdfCreate2 returns errCode 0; any other code is an error.
        try {
            LogWD.writeMsg(this, 65536, "pdfCreate: ");
            // The native call runs synchronously on this worker thread, so the result messages
            // below are posted only after it returns.
            int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate2(toolCreatePdf);
            LogWD.writeMsg(this, 65536, "errCode: " + errCode);
            if (errCode != 0) {
                mHandler.sendEmptyMessage(MAKE_ERROR);
                return;
            }
            // mSavePath is written only after a zero code and before the success message is
            // posted, so the share button that message enables finds the new file.
            mSavePath = savePath;
            mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
        } catch (Exception e) {
            e.printStackTrace();
            // As with an error code, the partial file, if any, is left in place and mSavePath
            // keeps its previous value.
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }
    }
}
