/*
 * Builds its layout and binds both buttons in the constructor, so the listener is fixed for the
 * dialog's life, and the setters only relabel views. The ensure button hands the field's text,
 * which may be empty, to onYesClick. dismiss does not clear the field, so the text is still there
 * if the same instance is shown again.
 */
package com.biz.sjf.shuijingfangdms.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;

/**
 * A dialog with a title, one text field and a cancel and an ensure button. Either button closes
 * it before the listener hears of it.
 */
public class CustomerInputDialog extends Dialog {

    private TextView mTvTitle;
    private EditText mEtInput;
    private Button mBtnCancel;
    private Button mBtnEnsure;

    public CustomerInputDialog(Context context, OnInputClickListener listener) {
        // setContentView has to run before the findViewById calls, which look inside the inflated
        // layout.
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_customer_input);
        mTvTitle = findViewById(R.id.tvInputTitle);
        mEtInput = findViewById(R.id.etInput);
        mBtnCancel = findViewById(R.id.btnInputCancel);
        mBtnEnsure = findViewById(R.id.btnInputEnsure);
        mBtnCancel.setOnClickListener(v -> {
            // dismiss runs first, so a listener that opens another dialog sees this one already
            // closed.
            dismiss();
            listener.onNoClick(v);
        });
        mBtnEnsure.setOnClickListener(v -> {
            dismiss();
            // The input is passed exactly as typed, untrimmed; any check is left to the listener.
            listener.onYesClick(v, mEtInput.getText().toString());
        });
    }

    public void setCancelButtonText(@StringRes int resId) {
        mBtnCancel.setText(resId);
    }

    public void setEnsureButtonText(@StringRes int resId) {
        mBtnEnsure.setText(resId);
    }

    /**
     * Shown in the dialog's own title line, which the dialog theme leaves out of the window.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        mTvTitle.setText(titleId);
    }

    public interface OnInputClickListener {

        void onYesClick(View view, String input);

        void onNoClick(View view);
    }
}
