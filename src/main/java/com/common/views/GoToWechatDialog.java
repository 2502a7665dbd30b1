/*
 * A centered two-button confirmation dialog that shows one line of message text. Either button
 * dismisses the dialog and then reports 0 for cancel or 1 for ok to the ClickCallBack, if one is
 * set. The window is centered, padded, animated and made as wide as the display, which requires
 * the context to be an Activity. showDeleteExp turns the same dialog into a delete confirmation
 * with its own callback.
 */
package com.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.common.utils.R;

public class GoToWechatDialog extends Dialog implements View.OnClickListener {
    private TextView cancelText, deleteText, deleteTip;
    private ClickCallBack callBack;
    private Context mContext;

    /**
     * The callback is optional. The one-argument constructor leaves it null until showDeleteExp
     * sets it.
     */
    public GoToWechatDialog(Context context, ClickCallBack callBack) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.callBack = callBack;
        initView();
    }

    public GoToWechatDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // The views are looked up on the inflated root itself, because the content is only
        // attached at the end of this method.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_go_to_wechat, null);
        deleteTip = (TextView) view.findViewById(R.id.update_content);
        deleteText = (TextView) view.findViewById(R.id.ok);
        deleteText.setOnClickListener(this);
        cancelText = (TextView) view.findViewById(R.id.cancel);
        cancelText.setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // With 100 px padding on each side and a width equal to the display, the content ends up
        // 200 px narrower than the screen.
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // A context that is not an Activity throws ClassCastException here.
        Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();//设置宽度
        getWindow().setAttributes(p);
        setContentView(view);
    }


    /**
     * Replaces the ok label and the message with the delete strings, swaps in the new callback,
     * and then shows the dialog.
     */
    public void showDeleteExp(ClickCallBack callBack) {
        deleteText.setText(mContext.getString(R.string.sDelete));
        this.callBack = callBack;
        deleteTip.setText(mContext.getString(R.string.sDeleteMoments));
        show();
    }

    /**
     * With a String argument this overload is picked over Dialog.setTitle, so it changes the
     * message text, not the window title.
     */
    public void setTitle(String content) {
        deleteTip.setText(content);
    }

    public void setWindow(Context context) {
        // Anything thrown while reapplying the window settings is caught and ignored, and the
        // dialog keeps whatever settings were applied before the failure.
        try {
        Window window =   getWindow();
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();//设置宽度
        getWindow().setAttributes(p);
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so the callback can safely show
        // another dialog.
        if (v.getId() == R.id.cancel) {
            dismiss();
            if (callBack != null) {
                callBack.onCallBack(0);
            }
        } else if (v.getId() == R.id.ok) {
            dismiss();
            if (callBack != null) {
                callBack.onCallBack(1);
            }
        }
    }

}
