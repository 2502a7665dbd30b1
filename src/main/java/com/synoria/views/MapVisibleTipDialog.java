/*
 * Shows a centered tip dialog holding an agree button and a check box, and notifies callers
 * through two separate listeners. init configures the window and sets the content view, and only
 * then calls initView, because the check box is looked up through the dialog and cannot be found
 * before setContentView. A click on agree reports the view id to OnDialogClickListener, and
 * toggling the check box reports the new state to OnDialogCheckedChangeListener. Either listener
 * may be left unset, in which case that event is dropped.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.login.R;

public class MapVisibleTipDialog extends Dialog implements View.OnClickListener {
    private OnDialogClickListener onDialogClickListener;
    private OnDialogCheckedChangeListener onDialogCheckedChangeListener;
    private CheckBox check;

    public MapVisibleTipDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
    }

    @SuppressWarnings("deprecation")
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_visible_tip_map_view, null);
        // 获取Dialog的窗口对象及其参数
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // The 50 pixel left and right padding on the decor view keeps the display-width window
        // inset from the screen edges.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        // Requires an Activity context; any other context makes this cast throw.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();

        getWindow().setAttributes(lp);
        setContentView(view);

        initView(view);

    }

    private void showDialog() {
        this.show();
    }

    private void dismissDialog() {
        this.dismiss();
    }

    private void initView(View view) {
        check = findViewById(com.synoria.worldlist.R.id.check);
        clickListener(view);
    }

    private void clickListener(View view) {
        view.findViewById(com.synoria.worldlist.R.id.agree).setOnClickListener(this);
        // The listener reads the field at each change, so setOnDialogCheckedChangeListener can be
        // called after construction.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != onDialogCheckedChangeListener) onDialogCheckedChangeListener.onChecked(isChecked);
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogCheckedChangeListener(OnDialogCheckedChangeListener onDialogCheckedChangeListener) {
        this.onDialogCheckedChangeListener = onDialogCheckedChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (null != onDialogClickListener) onDialogClickListener.onClick(v.getId());
    }

    public interface OnDialogClickListener {
        void onClick(int id);
    }

    public interface OnDialogCheckedChangeListener {
        void onChecked(boolean isChecked);
    }
}
