/*
 * Bottom-anchored, full-width action sheet for a single chat message, offering reply, copy,
 * translate, forward, save, delete, clear, recall, share and cancel. The constructor inflates the
 * layout and routes the click of every one of these options to this dialog. Callers then choose
 * which options show through the isShow, show and setGone methods. They open the dialog with
 * showDelDialog, which stores the callback that receives the clicked view's id, and that callback
 * decides what the choice means.
 */
package com.synoria.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.login.R;

/*聊天消息的操作dialog*/
public class ChatMsgDialog extends Dialog implements View.OnClickListener{

    private View recall_view,translate_view,forwardView,shareView,saveView;

    private LinearLayout reply;
    private TextView translate;
    /**
     * Set only by showDelDialog; while it is null, taps on options do nothing.
     */
    private ChatDialogCallback delCallback;

    public ChatMsgDialog(Context context,String type) {
        super(context, R.style.customDialog);
        init(context,type);
    }

    public void isShowForwardView(boolean isShowForwardView){
        if(isShowForwardView){
            forwardView.setVisibility(View.VISIBLE);
        }else{
            forwardView.setVisibility(View.GONE);
        }
    }

    /**
     * Ids are looked up in the dialog's own content, so only views inside chat_msg_dialog_view can
     * be hidden; the constructor has already set that content.
     */
    public void setGoneView(int... id){
        for (int i = 0; i < id.length; i++) {
            findViewById(id[i]).setVisibility(View.GONE);
        }
    }

    public void isShowSaveView(boolean isShowForwardView){
        if(isShowForwardView){
            saveView.setVisibility(View.VISIBLE);
        }else{
            saveView.setVisibility(View.GONE);
        }
    }

    public void showTranslateView(ChatMsgBean chatMsgBean){//查询翻译
        if(translate_view!=null) {
            translate_view.setVisibility(View.VISIBLE);
            // An empty bak5 resets the label to translate. A bak5 holding anything other than
            // translate leaves the label as it was.
            if (!TextUtils.isEmpty(chatMsgBean.getBak5())) {
                if (chatMsgBean.getBak5().equals("translate"))
                    translate.setText(R.string.sUntranslate);
            } else {
                translate.setText(R.string.sTranslate);
            }
        }
    }

    public void showTranslateView(BaseChatMsgBean chatMsgBean){//查询翻译
        if(translate_view!=null) {
            translate_view.setVisibility(View.VISIBLE);
            // This overload reads the bean's isShowTranslatedText flag instead of bak5.
            if (chatMsgBean.isShowTranslatedText) {
                translate.setText(R.string.sUntranslate);
            } else {
                translate.setText(R.string.sTranslate);
            }
        }
    }

    public void showTranslateView(MultiChatMsgBean chatMsgBean){//查询翻译
        if(translate_view!=null) {
            translate_view.setVisibility(View.VISIBLE);
            // Same bak5 rule as the ChatMsgBean overload.
            if (!TextUtils.isEmpty(chatMsgBean.getBak5())) {
                if (chatMsgBean.getBak5().equals("translate"))
                    translate.setText(R.string.sUntranslate);
            } else {
                translate.setText(R.string.sTranslate);
            }
        }
    }

    public void showRecallView(boolean isRecall){
        if(recall_view!=null) {
            recall_view.setVisibility(isRecall ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibleReply(boolean v){
        if(reply!=null){
            if(v)
                reply.setVisibility(View.VISIBLE);
            else
                reply.setVisibility(View.GONE);
        }
    }

    /**
     * context must be an Activity, because the display width is read from its window manager and
     * used as the sheet's width.
     */
    public void init(Context context,String type) {
        View dialogView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.chat_msg_dialog_view, null);
        Window window = this.getWindow();//得到对话框
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        this.setContentView(dialogView);

        reply = (LinearLayout)dialogView. findViewById(com.synoria.worldlist.R.id.reply);
        reply.setOnClickListener(this);

        View copy_view = dialogView.findViewById(com.synoria.worldlist.R.id.copy_view);//复制
        copy_view.setOnClickListener(this);
        // Copy is offered only for the msg_type_text type; a null type hides it.
        copy_view.setVisibility("msg_type_text".equals(type)?View.VISIBLE:View.GONE);

        // Its visibility is not changed here; showTranslateView is what makes it visible.
        translate_view = dialogView.findViewById(com.synoria.worldlist.R.id.translate_view);//查询翻译

        translate = (TextView)dialogView.findViewById(com.synoria.worldlist.R.id.translate);

        forwardView= dialogView.findViewById(com.synoria.worldlist.R.id.forward_view);//转发
        forwardView.setOnClickListener(this);

        translate_view.setOnClickListener(this);

        saveView= dialogView.findViewById(com.synoria.worldlist.R.id.save_view);//保存到手机
        saveView.setOnClickListener(this);

        View del_view = dialogView.findViewById(com.synoria.worldlist.R.id.del_view);//删除
        del_view.setOnClickListener(this);

        dialogView.findViewById(R.id.cancel_view).setOnClickListener(this);

        dialogView.findViewById(com.synoria.worldlist.R.id.delete_all_view).setOnClickListener(this);//清空记录
        recall_view=dialogView.findViewById(com.synoria.worldlist.R.id.recall_view);
        recall_view.setOnClickListener(this);
        shareView=dialogView.findViewById(com.synoria.worldlist.R.id.share_view);
        shareView.setOnClickListener(this);
    }

    public void showShareView(boolean isShow){
        shareView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }


    /**
     * Calling show() directly opens the dialog with no callback, or with the one stored on an
     * earlier call.
     */
    public void showDelDialog(ChatDialogCallback delCallback) {
        this.delCallback = delCallback;
        show();
    }

    @Override
    public void onClick(View view) {
        // Passes the raw view id, for example translate_view's id, so the callback compares it
        // against the layout's ids.
        if (delCallback != null)
            delCallback.onClickBack(view.getId());
    }

    public  interface ChatDialogCallback {
        void onClickBack(int flag);
    }
}
