/*
 * Centered share dialog whose cancel, map and trip views all report their view id to one
 * OnDialogClickListener. The dialog reacts to none of these clicks itself, so closing it, cancel
 * included, is left to the listener.
 */
package com.synoria.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.login.R;

public class ShareAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDialogClickListener onDialogClickListener;

    public ShareAppDialog(Context context) {
        // The context must be an Activity, since initWindow casts it to read the display.
        super(context, R.style.customDialog);
        this.context = context;
        initWindow();
        init();
    }

    public void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // 50 px of side padding inside a window as wide as the display leaves a margin at each
        // edge.
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        getWindow().setAttributes(p);
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_share_app, null);
        setContentView(view);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.map).setOnClickListener(this);//地图
        findViewById(com.synoria.worldlist.R.id.trip).setOnClickListener(this);//行程
    }

    /**
     * There is no null check, so the listener must be set before any of the three views can be
     * clicked.
     */
    @Override
    public void onClick(View v) {
        onDialogClickListener.onDialogClick(v.getId());
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(int which);
    }
}
