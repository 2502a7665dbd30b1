/*
 * Shows a full-width sharing dialog anchored to the bottom of the screen. Every constructor
 * inflates the same share layout, sets it as the content, attaches this dialog as click handler to
 * seven buttons, and sizes the window. The constructor taking a boolean also sets a fixed title
 * and shows the friend row when the stored user id is positive. A click is passed on as the view
 * id to the one registered AppShareDialogClickListener. The context must be an Activity, since the
 * window width comes from its WindowManager.
 */
package com.synoria.shopplatform.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.utils.SettingUtil;
import com.login.R;

/**
 * 分享app对话框
 */
public class ShareAppDialog extends Dialog implements View.OnClickListener {


    private AppShareDialogClickListener appShareDialogClickListener;
    private View view;
    private Context context;
    private  RelativeLayout download;
    private TextView download_tv;
    private String title;
    public ShareAppDialog(@NonNull Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        inflateView();
    }
    /**
     * Choosing this overload selects momentInflateView, and the boolean's value itself is not
     * read.
     */
    public ShareAppDialog(@NonNull Context context,boolean moment) {
        super(context, R.style.customDialog);
        this.context = context;
        momentInflateView();
    }

    public ShareAppDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        inflateView();
    }

    protected ShareAppDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        inflateView();
    }

    private void momentInflateView() {
        view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.share_app_dialog_shop,null);
        TextView  textview_title = (TextView) view.findViewById(R.id.textview_title);
        textview_title.setText(context.getString(R.string.sChatShareExperience));
        RelativeLayout bz = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.share_buz_friend);
        // A positive user id makes the friend row visible; otherwise it keeps the visibility set
        // in the layout.
        if(SettingUtil.getInstance().getUserId()>0)
            bz.setVisibility(View.VISIBLE);
        // Must come before clickListener, because Dialog.findViewById searches the content set
        // here and would return null before it.
        setContentView(view);
        clickListener();
        setWindow();
    }

    private void inflateView() {
        view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.share_app_dialog_shop,null);
        setContentView(view);
        clickListener();
        setWindow();
    }

    /**
     * 区分app 类型
     * @param appType app 类型
     */
    public void setAppType(String appType){
        switch (appType){
            case "Boobuz_Map":
                break;
            case "Boobuz_Trip":
                break;
        }
    }

    public void setWindow(){
        // 获取对话框当前的参数值
        Window window = this.getWindow();
        // Zero decor padding together with full display width lets the content reach both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnim);
        // Throws ClassCastException if the context is not an Activity.
        WindowManager wm = ((Activity)context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = display.getWidth();
        window.setAttributes(attr);
        // A null background removes the theme's window background, so only the inflated layout is
        // drawn.
        window.setBackgroundDrawable(null);
    }

    private void clickListener(){
        findViewById(com.synoria.worldlist.R.id.share_wx_friend).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_wx_moment).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_buz_friend).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.more).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_mail_list).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (null != appShareDialogClickListener){
            appShareDialogClickListener.onClick(v.getId());
        }
    }

    public void setAppShareDialogClickListener(AppShareDialogClickListener appShareDialogClickListener) {
        this.appShareDialogClickListener = appShareDialogClickListener;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        WindowManager wm = ((Activity)context).getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public interface AppShareDialogClickListener{
        public void onClick(int id);
    }

    /**
     * Looks up the title view in the inflated layout on each call.
     */
    public void setTitle(String title){
        TextView  textview_title = (TextView) view.findViewById(R.id.textview_title);
        textview_title.setText(title);
    }

    /**
     * The value goes straight to setVisibility, so it should be View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setBuzFriendVisable(int visable){
        RelativeLayout bz = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.share_buz_friend);
        bz.setVisibility(visable);
    }

    public void setContactVisable(int visable){
        RelativeLayout bz = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.share_mail_list);
        bz.setVisibility(visable);
    }
}
