/*
 * Builds dialogs in two ways. Static methods keep one shared loading tip dialog and dismiss any
 * previous one before showing a new one. Instances assemble a confirm dialog from R.layout.dialog,
 * and builder() must run before any setter or show() because it creates the Dialog and finds the
 * message and button views that the setters write to. Button listeners are kept in fields and read
 * at click time, so setting them after builder() still takes effect. showDialog chains these steps
 * into a confirm/cancel prompt.
 */
package com.telrevan.hengchengshi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.view.QMUITipDialog;

/**
 * Dialog工具类
 */
public class DialogUtil {

    /**
     * One loading dialog is shared across all callers, so hideLoadingDialog called from anywhere
     * dismisses whichever one is showing.
     */
    private static QMUITipDialog loadingDialog;

    public static void showLoadingDialog(Activity mContext, String message) {
        // Dismisses any earlier loading dialog first, so repeated calls neither stack dialogs nor
        // lose the reference to one still on screen.
        hideLoadingDialog();
        // 图标类型 1：加载中
        loadingDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next show always builds a fresh dialog.
        loadingDialog = null;
    }
    protected Context mContext;
    protected TextView mPositiveBtnText, mNegativeBtnText;
    protected TextView mMessage;
    protected DialogInterface.OnClickListener mPositiveBtnClickListener, mNegativeBtnClickListener;
    private Dialog mDialog;

    public DialogUtil(Context context) {
        mContext = context;
    }

    public DialogUtil builder() {

        // 获取Dialog布局
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 实例化Dialog样式
        mDialog = new Dialog(mContext, R.style.customDialog);
        mDialog.setCanceledOnTouchOutside(false);
        // 获取自定义Dialog布局中的控件
        View layout = inflater.inflate(R.layout.dialog, null);
        DisplayMetrics dm = AppManager.getScreenMetrics(mContext);

        // 定义Dialog布局和参数
        mDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is divided before it is multiplied. A 1080-pixel screen gives 1080/10*8 = 864,
        // and 1085 also gives 864 because the remainder is dropped.
        lp.width = dm.widthPixels / 10 * 8;
        dialogWindow.setAttributes(lp);

        // 初始化控件
        mMessage = (TextView) layout.findViewById(R.id.txtMsg);

        mPositiveBtnText = (TextView) layout.findViewById(R.id.ok);
        mPositiveBtnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener the positive button does nothing, and it never dismisses the
                // dialog itself, so the listener has to dismiss it when needed.
                if (mPositiveBtnClickListener != null) {
                    mPositiveBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        mNegativeBtnText = (TextView) layout.findViewById(R.id.cancel);
        mNegativeBtnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a negative listener this button just closes the dialog; with one,
                // closing is left to that listener.
                if (mNegativeBtnClickListener != null) {
                    mNegativeBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    mDialog.dismiss();
                }
            }
        });

        mDialog.setContentView(layout);
        return this;
    }

    public DialogUtil setMessage(int txtId) {
        mMessage.setText(mContext.getText(txtId).toString());
        return this;
    }

    public DialogUtil setMessage(String message) {
        mMessage.setText(message);
        return this;
    }


    public DialogUtil setPositiveButton(int txtId, DialogInterface.OnClickListener listener) {
        mPositiveBtnText.setText(mContext.getText(txtId));
        mPositiveBtnClickListener = listener;
        return this;
    }
    public DialogUtil setPositiveButton(String txt, DialogInterface.OnClickListener listener) {
        mPositiveBtnText.setText(txt);
        mPositiveBtnClickListener = listener;
        return this;
    }

    public DialogUtil setNegativeButton(int txtId, DialogInterface.OnClickListener listener) {
        mNegativeBtnText.setText(mContext.getText(txtId));
        mNegativeBtnClickListener = listener;
        return this;
    }

    public DialogUtil setNegativeButton(String txt, DialogInterface.OnClickListener listener) {
        mNegativeBtnText.setText(txt);
        mNegativeBtnClickListener = listener;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public static void showDialog(Activity mContext, String text, DialogInterface.OnClickListener oK) {
        // The cancel button gets a null listener, so it falls back to dismissing the dialog.
        new DialogUtil(mContext).builder().setMessage(text).setPositiveButton("确认", oK).setNegativeButton("取消", null).show();
    }

}
