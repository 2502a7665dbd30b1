/*
 * Shows a centred dialog with video-call and voice-call choices. It does not act on either choice
 * itself but forwards the id of the tapped view to the listener set with setOnDialogClickListener.
 * The window is made as wide as the display with 100 px side padding, which needs an Activity
 * context.
 */
package com.synoria.views;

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

public class ChatCallDialog extends Dialog implements View.OnClickListener {
    private OnDialogClickListener onDialogClickListener;

    public ChatCallDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
    }

    public void init(Context context) {
        View dialog = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_chat_call_view, null);
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        w.getDecorView().setPadding(100, 0, 100, 0);
        w.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        // Sets the content view first, then wires the click listeners onto views found in the same
        // inflated layout.
        setContentView(dialog);
        initView(dialog);
    }

    private void initView(View dialog) {
        clickListener(dialog);
    }

    private void clickListener(View dialog){
        View videoCall = dialog.findViewById(com.synoria.worldlist.R.id.video_call);
        videoCall.setOnClickListener(this);
        View voiceCall = dialog.findViewById(com.synoria.worldlist.R.id.voice_call);
        voiceCall.setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored, and the dialog never dismisses itself here.
        if (null != onDialogClickListener) {
            onDialogClickListener.onClick(v.getId());
        }
    }

    /**
     * Receives the id of the tapped view, either video_call or voice_call.
     */
    public interface OnDialogClickListener {
        public void onClick(int viewId);
    }
}
