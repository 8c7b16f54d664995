/*
 * Static helpers that build and show the app's dialogs. They cover message dialogs with one or two
 * buttons, a list popup anchored to a view, a bottom sheet for taking or picking a photo, a text
 * input dialog and a bottom-sheet time picker. Each message dialog inflates a layout, creates the
 * dialog through DialogUtil, pads the window 20 dp on each side at full width and wrapped height,
 * fills in the title and message, then binds buttons with RxUtil.click. Each Action1 callback
 * fires through Observable.just(""), so it receives an empty string, not the dialog.
 */
package com.biz.sjf.shuijingfangdms.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.biz.base.BaseActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.ChooseDateEntity;
import com.biz.sjf.shuijingfangdms.holder.TimePickerHolder;
import com.biz.sjf.shuijingfangdms.widget.CustomerInputDialog;
import com.biz.util.DialogUtil;
import com.biz.util.PhotoUtil;
import com.biz.util.RxUtil;
import com.biz.util.Utils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class HeroDialogUtils {

    /**
     * One-button layout; the action runs before the dialog is dismissed.
     */
    public static Dialog showMessageDialog(Context context, String title , String message, Action1 action){
        View view = View.inflate(context,R.layout.dialog_one_button_layout,null);
        TextView titleTv=view.findViewById(R.id.tv_title);
        TextView messageTv=view.findViewById(R.id.tv_message);
        Button confirm=view.findViewById(R.id.btn_confirm);
        final Dialog dialog = DialogUtil.createDialog(context, view, R.style.MyDialog);
        Window dialogWindow = dialog.getWindow();
        // The decor view padding keeps a 20 dp margin on each side even though the width is
        // MATCH_PARENT.
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        messageTv.setText(message);
        titleTv.setText(title);

        RxUtil.click(confirm).subscribe(o -> {
            // Subscribing action to Observable.just("") calls it once with the empty string as its
            // argument.
            Observable.just("").subscribe(action);
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two-button dialog with the layout's own labels. Cancel runs its action and then dismisses.
     * Confirm dismisses first and then runs its action.
     */
    public static Dialog showMessageDialog(Context context, String title , String message, Action1 cancel , Action1 confirmA){
        View view = View.inflate(context,R.layout.dialog_two_button_layout,null);
        TextView titleTv=view.findViewById(R.id.tv_title);
        TextView messageTv=view.findViewById(R.id.tv_message);
        Button cancelButton=view.findViewById(R.id.btn_cancel);
        Button confirm=view.findViewById(R.id.btn_confirm);
        final Dialog dialog = DialogUtil.createDialog(context, view, R.style.MyDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        messageTv.setText(message);
        titleTv.setText(title);
        RxUtil.click(cancelButton).subscribe(o -> {
            Observable.just("").subscribe(cancel);
            dialog.dismiss();
        });
        RxUtil.click(confirm).subscribe(o -> {
            dialog.dismiss();
            // The dialog is already dismissed by the time confirmA runs.
            Observable.just("").subscribe(confirmA);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Same as the previous two-button version, but the caller supplies both button labels.
     */
    public static Dialog showMessageDialog(Context context, String title , String message,String cancelString,String confirmString, Action1 cancel , Action1 confirmA){
        View view = View.inflate(context,R.layout.dialog_two_button_layout,null);
        TextView titleTv=view.findViewById(R.id.tv_title);
        TextView messageTv=view.findViewById(R.id.tv_message);
        Button cancelButton=view.findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelString);
        Button confirm=view.findViewById(R.id.btn_confirm);
        confirm.setText(confirmString);
        final Dialog dialog = DialogUtil.createDialog(context, view, R.style.MyDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        messageTv.setText(message);
        titleTv.setText(title);
        RxUtil.click(cancelButton).subscribe(o -> {
            Observable.just("").subscribe(cancel);
            dialog.dismiss();
        });
        RxUtil.click(confirm).subscribe(o -> {
            dialog.dismiss();
            Observable.just("").subscribe(confirmA);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Uses the two-button layout with the cancel button hidden, giving a single button with a
     * caller-set label; the dialog is dismissed before the action runs.
     */
    public static Dialog showMessageDialog(Context context, String title , String message,String confirmString, Action1 action){
        View view = View.inflate(context,R.layout.dialog_two_button_layout,null);
        TextView titleTv=view.findViewById(R.id.tv_title);
        TextView messageTv=view.findViewById(R.id.tv_message);
        Button cancelButton=view.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        Button confirm=view.findViewById(R.id.btn_confirm);
        confirm.setText(confirmString);
        final Dialog dialog = DialogUtil.createDialog(context, view, R.style.MyDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        messageTv.setText(message);
        titleTv.setText(title);
        RxUtil.click(confirm).subscribe(o -> {
            dialog.dismiss();
            Observable.just("").subscribe(action);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Same as the single-button version above, but created through DialogUtil without
     * R.style.MyDialog.
     */
    public static Dialog showPlainMessageDialog(Context context, String title , String message,String confirmString, Action1 action){
        View view = View.inflate(context,R.layout.dialog_two_button_layout,null);
        TextView titleTv=view.findViewById(R.id.tv_title);
        TextView messageTv=view.findViewById(R.id.tv_message);
        Button cancelButton=view.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        Button confirm=view.findViewById(R.id.btn_confirm);
        confirm.setText(confirmString);
        final Dialog dialog = DialogUtil.createDialog(context, view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        messageTv.setText(message);
        titleTv.setText(title);
        RxUtil.click(confirm).subscribe(o -> {
            dialog.dismiss();
            Observable.just("").subscribe(action);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dropdown list of the given strings anchored to view. A click is forwarded to
     * listener, which may be null, and then the popup closes.
     */
    public static void showMessageListPopupWindow(View view , List<String> data, AdapterView.OnItemClickListener listener ){
        final ListPopupWindow mPopup = new ListPopupWindow(view.getContext());
        mPopup.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.common_list_spinner_item, data));
        mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Modal makes the popup take focus, so a touch outside dismisses it instead of reaching
        // the views behind.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(null!=listener) {
                    listener.onItemClick(parent, view, position, id);
                }
                mPopup.dismiss();
            }
        });
        mPopup.setAnchorView(view);
        mPopup.show();
    }

    /**
     *  拍照或选择照片对话框
     */
    public static void showTakePhotoDialog(BaseActivity baseActivity, Action1<Uri> action){
        // Bottom sheet offering camera, gallery or cancel. Only the camera choice receives action,
        // through PhotoUtil.photo; the gallery choice calls PhotoUtil.gallery with the activity
        // alone.
        View rootView = View.inflate(baseActivity, R.layout.dialog_pick_photo_layout,null);
        View takePhotoView = rootView.findViewById(R.id.takePhotograph);
        View takeChoicePhotoView = rootView.findViewById(R.id.takeChoicePhoto);
        View cancel = rootView.findViewById(R.id.cancel);
        BottomSheetDialog mDialog = new BottomSheetDialog(baseActivity,R.style.MyDialog);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.getDecorView().setPadding(Utils.dip2px(20),0,Utils.dip2px(20),0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        mDialog.setContentView(rootView);
        takePhotoView.setOnClickListener(v -> {
            PhotoUtil.photo(baseActivity,action);
            // The sheet closes right after the camera request is made, whatever its outcome.
            mDialog.dismiss();
        });
        takeChoicePhotoView.setOnClickListener(v -> {
            PhotoUtil.gallery(baseActivity);
            mDialog.dismiss();
        });
        // Cancel only closes the sheet; action is not called.
        RxUtil.click(cancel).subscribe(o -> mDialog.dismiss());

        mDialog.show();
    }

    /**
     * 创建输入对话框
     */
    public static CustomerInputDialog createCustomerInputDialog(Context context, CustomerInputDialog.OnInputClickListener listener, int titleResId, int cancelBtnTextResId, int ensureBtnTextResId) {
        // The returned dialog is not shown here; the caller must call show(). Touching outside
        // does not cancel it, and the title and button texts are given as resource IDs.
        CustomerInputDialog customerInputDialog = new CustomerInputDialog(context, listener);
        customerInputDialog.setCanceledOnTouchOutside(false);
        customerInputDialog.setCancelButtonText(cancelBtnTextResId);
        customerInputDialog.setEnsureButtonText(ensureBtnTextResId);
        customerInputDialog.setTitle(titleResId);
        return customerInputDialog;
    }

    /**
     * 创建时间选择器对话框
     */
    public static void createTimePickerDialog(Context context,Action1<ChooseDateEntity> action){
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = View.inflate(context,R.layout.dialog_time_picker_layout,null);
        // The action and the dialog go only to TimePickerHolder, which wires the picker inside the
        // inflated layout.
        TimePickerHolder.createViewHolder(view,action,dialog);
        dialog.setContentView(view);
        dialog.show();
        // Although set after show(), this still applies while the sheet is open, so an outside tap
        // does not close it.
        dialog.setCanceledOnTouchOutside(false);
    }
}
