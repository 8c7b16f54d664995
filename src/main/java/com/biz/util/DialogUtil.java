/*
 * Static dialog helpers. The createDialog pair only builds a title-less Dialog around the caller's
 * view, while createDialogView and showMessageDialog build an AlertDialog and show it immediately,
 * returning the shown instance so callers can dismiss it. Each needs a context that can host a
 * window.
 */
package com.biz.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import rx.functions.Action1;

public class DialogUtil {

    /**
     * A title-less dialog holding the given view on a transparent window. It is not shown: the
     * caller sizes the window, binds its clicks and calls show().
     */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The transparent window background lets the view's own background and shape show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Like {@link #createDialog(Context, View)}, with the given dialog theme.
     */
    public static Dialog createDialog(Context context, View view, @StyleRes int theme) {
        Dialog dialog = new Dialog(context, theme);
        // No background is set here; the given theme decides the window background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Shows a message with a cancel button and a positive button.
     */
    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener positiveListener,
                                               @StringRes int positiveText) {
        // Cancelable by default, so back closes the dialog without calling positiveListener.
        return createDialogView(context, msg, positiveListener, positiveText, true);
    }

    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener positiveListener,
                                               @StringRes int positiveText, boolean cancelable) {
        // The negative button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton(positiveText, positiveListener)
                .setCancelable(cancelable)
                .show();
    }

    public static AlertDialog createDialogView(Context context, String msg,
                                               DialogInterface.OnClickListener negativeListener,
                                               String negativeText,
                                               DialogInterface.OnClickListener positiveListener,
                                               String positiveText) {
        // Cancelable is left at the builder's default.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }

    /**
     * Shows a titled message with one button; the action receives the button text.
     */
    public static Dialog showMessageDialog(Context context, String title, String msg,
                                           String buttonText, Action1<String> action) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    // With a null action the button only closes the dialog.
                    if (action != null) {
                        action.call(buttonText);
                    }
                })
                .show();
    }
}
