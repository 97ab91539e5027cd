package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talrilia.ypc.R;

/**
 * A text with an OK and a cancel button. OK sends message 200 to the handler (when there is
 * one) and closes; cancel closes. The other dialogs of this package extend it: some hide cancel,
 * some change what OK does.
 */
public class GeneralDialog extends Dialog implements View.OnClickListener {
    private final Handler mHandler;
    private final boolean mWithCancel;
    private CharSequence mText;
    private TextView mTextView;
    private TextView mOk;
    private TextView mCancel;

    public GeneralDialog(Context context, Handler handler, int titleRes) {
        this(context, R.style.wdDialog, handler, context.getString(titleRes), true);
    }

    protected GeneralDialog(Context context, int theme, Handler handler, CharSequence text, boolean withCancel) {
        super(context, theme);
        mHandler = handler;
        mText = text;
        mWithCancel = withCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        mTextView = findViewById(R.id.dialog_text);
        mOk = findViewById(R.id.dialog_ok);
        mCancel = findViewById(R.id.dialog_cancel);
        mTextView.setText(mText);
        mCancel.setVisibility(mWithCancel ? View.VISIBLE : View.GONE);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /** Relabels the buttons; the dialog must have been shown once (its views exist from then). */
    public void setButtonText(int okRes, int cancelRes) {
        mOk.setText(okRes);
        mCancel.setText(cancelRes);
    }

    /** Replaces the text, also while the dialog shows. */
    protected void setText(CharSequence text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mOk) {
            onOk();
        } else {
            dismiss();
        }
    }

    protected void onOk() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(200);
        }
        dismiss();
    }
}
