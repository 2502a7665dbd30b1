/*
 * Shows a bottom-anchored, full-width dialog of notification actions (delete one, clear all, mark
 * one or all as read, cancel) under a title. init sets up the window before setContentView, then
 * routes the title and all five action views to one onClick, which only forwards the clicked
 * view's id. The callback that receives the id is stored by showDelDialog, so the dialog must be
 * shown through that method for clicks to be reported. setGoneView and setTextViewText adjust
 * views by id after construction.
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
import android.widget.TextView;

import com.login.R;

public class LongPressNotifiDialog extends Dialog implements View.OnClickListener {
    private NotificationDialogCallback delCallback;

    public LongPressNotifiDialog(Context context,String title) {
        super(context, R.style.customDialog);
        init(context, title);
    }

    @SuppressWarnings("deprecation")
    public void init(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.long_press_notification_dialog_view, null);
        // 获取Dialog的窗口对象及其参数
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        // The context must be an Activity or this cast throws; its display width becomes the
        // dialog width so the sheet spans the screen.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();

        getWindow().setAttributes(lp);
        setContentView(view);



        TextView tvTitle = view.findViewById(R.id.title_tv);
        tvTitle.setText(title);
        tvTitle.setOnClickListener(this);

        // These ids come from the worldlist R class, while the title and cancel ids come from
        // com.login.R.
        view.findViewById(com.synoria.worldlist.R.id.del_view).setOnClickListener(this);//删除当前通知
        view.findViewById(R.id.cancel_view).setOnClickListener(this);// 取消
        view.findViewById(com.synoria.worldlist.R.id.delete_all_view).setOnClickListener(this);//清空全部通知
        view.findViewById(com.synoria.worldlist.R.id.marked_as_read_view).setOnClickListener(this);//标为已读
        view.findViewById(com.synoria.worldlist.R.id.mark_all_as_read_view).setOnClickListener(this);//全部标记为已读

    }

    public void setTextViewText(int resId, CharSequence charSequence){
        TextView textView = findViewById(resId);
        textView.setText(charSequence);
    }

    public void showDelDialog(NotificationDialogCallback delCallback) {
        this.delCallback = delCallback;
        show();

    }
    /**
     * Each id must exist in the content view, or findViewById returns null and setVisibility
     * throws.
     */
    public void setGoneView(int... viewIds){
        for (int i = 0; i < viewIds.length; i++) {
            int viewId = viewIds[i];
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(delCallback != null){
            delCallback.onClickBack(v.getId());
        }
    }

    public interface NotificationDialogCallback {
        void onClickBack(int id);
    }

}
