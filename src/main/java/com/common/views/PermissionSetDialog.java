/*
 * A centered dialog with a title and two buttons, cancel and setup. It forwards the clicked
 * button's id to an OnDialogClickListener and leaves all further action, including dismissing, to
 * that listener. The constructor configures the window first, then sets the content and wires the
 * clicks. A listener must be set before a button is tapped.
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

import com.common.utils.R;

public class PermissionSetDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView title;
    private OnDialogClickListener onDialogClickListener;

    public PermissionSetDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        // The window is set up before the content view is attached.
        initWindow();
        init();
    }

    public void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // A context that is not an Activity throws ClassCastException here.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();//设置宽度
        getWindow().setAttributes(p);
    }

    private void init() {
        // The content must be set first, because Dialog.findViewById searches the content view.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_set_permission, null));
        findViewById(R.id.cancel).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.setup).setOnClickListener(this);
    }

    /**
     * msgId is a string resource id, not literal text.
     */
    public void setTitleText(int msgId) {
        title.setText(msgId);
    }

    @Override
    public void onClick(View v) {
        // The id passed is R.id.cancel or R.id.setup. The dialog does not dismiss itself on
        // either.
        onDialogClickListener.onDialogClick(v.getId());
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(int viewId);
    }
}
