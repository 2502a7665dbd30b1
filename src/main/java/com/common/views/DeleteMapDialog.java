package com.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.common.utils.R;

/**
 * Asks whether to delete a downloaded map. The callback gets 1 for delete and 0 for cancel; the
 * dialog is dismissed before the callback runs. It uses the two-button layout of
 * GoToWechatDialog (message, ok, cancel).
 */
public class DeleteMapDialog extends Dialog implements View.OnClickListener {
    private final ClickCallBack callBack;

    public DeleteMapDialog(Context context, ClickCallBack callBack) {
        super(context, R.style.customDialog);
        this.callBack = callBack;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_go_to_wechat, null);
        TextView tip = (TextView) view.findViewById(R.id.update_content);
        tip.setText(R.string.deletemap_tip1);
        TextView deleteText = (TextView) view.findViewById(R.id.ok);
        deleteText.setText(R.string.sDelete);
        deleteText.setOnClickListener(this);
        TextView cancelText = (TextView) view.findViewById(R.id.cancel);
        cancelText.setText(R.string.sCancel);
        cancelText.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim);
        }
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callBack == null) {
            return;
        }
        if (v.getId() == R.id.ok) {
            callBack.onCallBack(1);
        } else if (v.getId() == R.id.cancel) {
            callBack.onCallBack(0);
        }
    }
}
