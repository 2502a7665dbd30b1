/*
 * Bottom-anchored, full-width action sheet for a customer chat message, built from the same
 * chat_msg_dialog_view layout as the regular message sheet. The constructor sizes the window first
 * and then fills the content. The reply, copy, translate, forward, save, delete, cancel, clear and
 * recall options each forward their view id to an OnDialogClickListener. The CustomerChatBean
 * decides whether copy and translate are offered.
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

import com.dravifen.tablebean.CustomerChatBean;
import com.login.R;

public class CustomChatMsgDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener onDialogClickListener;

    private Context context;

    public CustomChatMsgDialog(Context context, CustomerChatBean bean) {
        super(context, R.style.customDialog);
        // Must be set before initWindow, which casts it to Activity to read the display width.
        this.context = context;
        initWindow();
        init(context, bean);
    }

    public void initWindow() {
        Window window = this.getWindow();//得到对话框
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);//添加动画
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();//宽度占据整个屏幕
        this.getWindow().setAttributes(lp);
    }

    public void init(Context context, CustomerChatBean bean) {

        View dialogView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.chat_msg_dialog_view, null);
        this.setContentView(dialogView);
        LinearLayout reply = dialogView.findViewById(com.synoria.worldlist.R.id.reply);
        View copy_view = dialogView.findViewById(com.synoria.worldlist.R.id.copy_view);//复制
        View translate_view = dialogView.findViewById(com.synoria.worldlist.R.id.translate_view);//翻译一下
        TextView translate = dialogView.findViewById(com.synoria.worldlist.R.id.translate);
        View forwardView = dialogView.findViewById(com.synoria.worldlist.R.id.forward_view);//转发
        View saveView = dialogView.findViewById(com.synoria.worldlist.R.id.save_view);//保存
        View recall_view = dialogView.findViewById(com.synoria.worldlist.R.id.recall_view);//撤回
        copy_view.setOnClickListener(this);
        reply.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        translate_view.setOnClickListener(this);
        saveView.setOnClickListener(this);
        View del_view = dialogView.findViewById(com.synoria.worldlist.R.id.del_view);//删除
        del_view.setOnClickListener(this);
        dialogView.findViewById(R.id.cancel_view).setOnClickListener(this);
        View cancel = dialogView.findViewById(com.synoria.worldlist.R.id.delete_all_view);//清空
        cancel.setOnClickListener(this);//清空
        recall_view.setOnClickListener(this);
        // getType() must be non-null: the first check below accepts null, but the type.equals call
        // after it does not.
        String type = bean.getType();
        copy_view.setVisibility("msg_type_text".equals(type) ? View.VISIBLE : View.GONE);
        if (type.equals("msg_type_text")) {
            // Translate is offered only for text messages whose body is non-null and does not
            // contain [/g; otherwise its visibility is left as the layout sets it.
            if (bean.getMsgBody() != null && !bean.getMsgBody().contains("[/g")) {
                translate_view.setVisibility(View.VISIBLE);
                // Only the untranslate label is set here; when isTranslateVisble is false, the
                // layout's own text stays.
                if (bean.isTranslateVisble()) {
                    translate.setText(R.string.sUntranslate);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until setOnDialogClickListener has been called.
        if (onDialogClickListener != null) {
            onDialogClickListener.onDialogClick(v.getId());
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener mOnDialogClickListener) {
        this.onDialogClickListener = mOnDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(int id);
    }
}
