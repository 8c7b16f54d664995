/*
 * Declares the callback contract through which a text input dialog reports its confirm and cancel
 * clicks.
 */
package com.biz.view.dialog;

import android.view.View;

/**
 * Text input dialog; only its click contract is used here.
 */
public class InputDialog {

    public interface OnInputClickListener {

        void onYesClick(View view, String text);

        void onNoClick(View view);
    }
}
