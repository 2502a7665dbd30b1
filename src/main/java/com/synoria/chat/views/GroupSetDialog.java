/*
 * Bottom-anchored, full-width dialog from dialog_group_set with a title, a share option and a
 * cancel option. The constructor sizes the window and then inflates and wires the content. Both
 * options forward their view id to an OnDialogClickListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.login.R;

public class GroupSetDialog extends Dialog implements View.OnClickListener{

    private OnDialogClickListener onDialogClickListener;
    private TextView title;

    private Context context;

    public GroupSetDialog(Context context) {
        super(context, R.style.customDialog);
        // Must be set before initWindow and init, which cast it to Activity and inflate with it.
        this.context = context;
        initWindow();
        init();
    }

    public void initWindow() {
        Window window = this.getWindow();//得到对话框
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
    }

    private void init() {

        View dialogView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_group_set, null);

        this.setContentView(dialogView);

        // Looked up through the dialog, which works only because setContentView has just run.
        LinearLayout shareView = (LinearLayout) findViewById(com.synoria.worldlist.R.id.share);
        LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel);
        title = (TextView) findViewById(R.id.title);
        shareView.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * title is assigned in the constructor, so these setters can be called any time after
     * construction.
     */
    public void setTitleText(int resId){
        title.setText(resId);
    }
    public void setTitleText(String content){
        title.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Requires setOnDialogClickListener to have been called before any tap reaches this
        // method.
        onDialogClickListener.onDialogClick(v.getId());
    }


    public void setOnDialogClickListener(OnDialogClickListener mOnDialogClickListener) {
        this.onDialogClickListener = mOnDialogClickListener;
    }

    public interface OnDialogClickListener{
        void onDialogClick(int id);
    }
}
