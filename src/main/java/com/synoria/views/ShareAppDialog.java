/*
 * Builds a bottom-anchored, full-width share sheet from one layout. Its share targets, cancel
 * button and optional download row all report taps through a single AppShareDialogClickListener as
 * the tapped view's id. Construction inflates the layout, sets it as content, wires the clicks and
 * then configures the window. Setting the content also triggers onContentChanged, which reapplies
 * full width and bottom gravity. Setters called afterwards change the title, show or hide entries,
 * and choose the download row's label.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.CommonTools;
import com.synoria.utils.SettingUtil;
import com.login.R;

public class ShareAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View view;
    private RelativeLayout download;
    private TextView download_tv;
    private ShareAppDialog.AppShareDialogClickListener appShareDialogClickListener;
    private String title;

    public ShareAppDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflateView();
    }

    public ShareAppDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        inflateView();
    }

    /**
     * Picking this overload selects the variant that shows the share-experience title and reveals
     * the friend entry when the stored user id is positive.
     */
    public ShareAppDialog(Context context, boolean isMeergeImm) {
        super(context, R.style.customDialog);
        this.context = context;
        momentInflateView();
    }


    protected ShareAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        inflateView();
    }

    private void momentInflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(com.synoria.worldlist.R.layout.share_app_dialog, null);
        TextView textview_title = view.findViewById(R.id.textview_title);
        String title1 = context.getString(R.string.sChatShareExperience);
        textview_title.setText(title1);
        RelativeLayout shareBuzFriend = view.findViewById(com.synoria.worldlist.R.id.share_buz_friend);
        // With a user id of zero or less, the entry keeps whatever visibility the layout gives it.
        if (SettingUtil.getInstance().getUserId() > 0){
            shareBuzFriend.setVisibility(View.VISIBLE);
        }
        // Content must be set before the findViewById calls below, because the dialog's lookup
        // searches its content view.
        this.setContentView(view);
        download = findViewById(com.synoria.worldlist.R.id.download);
        download_tv = findViewById(com.synoria.worldlist.R.id.download_tv);
        // The download field must be assigned first, since clickListener attaches the listener to
        // it directly.
        clickListener();
        setWindow();
    }

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(com.synoria.worldlist.R.layout.share_app_dialog, null);
        this.setContentView(view);

        download = findViewById(com.synoria.worldlist.R.id.download);
        download_tv = findViewById(com.synoria.worldlist.R.id.download_tv);
        clickListener();
        setWindow();
    }

    /**
     * A null appType throws NullPointerException, as any switch on a String does. Only the first
     * case shows the download row: its label reads Open when the checked package is already
     * installed and Download otherwise. Any other value hides the row.
     */
    public void setAppType(String appType) {
        switch (appType) {
            case "Boobuz_Trip":
                download.setVisibility(View.VISIBLE);
                if (CommonTools.checkApkExist(context, "com.synoria.trip")) {
                    download_tv.setText(R.string.sOpen);
                } else {
                    download_tv.setText(R.string.sDownload);
                }
                break;
            case "Boobuz_Map":
                download.setVisibility(View.GONE);
                break;
            default:
                download.setVisibility(View.GONE);
                break;
        }
    }

    public void setWindow() {
        Window window = this.getWindow();
        // Zero decor padding lets the full display width set below reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        // Clearing the window background drawable leaves only the layout's own background drawn.
        window.setBackgroundDrawable(null);

    }

    private void clickListener() {
        findViewById(com.synoria.worldlist.R.id.share_wx_friend).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_wx_moment).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_buz_friend).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.more).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.share_mail_list).setOnClickListener(this);
        download.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when no listener is set. The dialog never dismisses itself here, not
        // even for the cancel button; the listener decides what each id does.
        if (appShareDialogClickListener != null) {
            appShareDialogClickListener.onClick(view.getId());
        }
    }

    public void setAppShareDialogClickListener(ShareAppDialog.AppShareDialogClickListener appShareDialogClickListener) {
        this.appShareDialogClickListener = appShareDialogClickListener;
    }

    /**
     * Runs whenever setContentView replaces the content, including during construction, and again
     * needs the context to be an Activity.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Overloads rather than overrides the Dialog title setters: a String argument resolves here
     * and fills the layout's title text view instead of the window title.
     */
    public void setTitle(String title) {
        TextView textview_title = view.findViewById(R.id.textview_title);
        textview_title.setText(title);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBuzFriendVisable(int visible) {
        RelativeLayout shareBuzFriend = view.findViewById(com.synoria.worldlist.R.id.share_buz_friend);
        shareBuzFriend.setVisibility(visible);
    }

    public void setContactVisable(int visable) {
        RelativeLayout mailList = view.findViewById(com.synoria.worldlist.R.id.share_mail_list);
        mailList.setVisibility(visable);
    }

    public interface AppShareDialogClickListener {
        void onClick(int itemId);
    }
}
