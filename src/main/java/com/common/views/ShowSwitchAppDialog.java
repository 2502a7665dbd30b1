/*
 * Centered confirm dialog that asks the user to switch to another app. The constructor stores the
 * target package name and the callback, builds the window and fills in a formatted message. The
 * app name in that message is picked by matching the package name against two fixed values. Each
 * of the two buttons reports a code to the callback and then dismisses the dialog.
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

import com.synoria.map.adapters.ClickCallBack;
import com.common.utils.R;

public class ShowSwitchAppDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String packageName;
    private ClickCallBack clickCallBack;


    public ShowSwitchAppDialog(Context context,String packageName,ClickCallBack clickCallBack) {
        super(context, R.style.customDialog);
        this.packageName = packageName;
        this.mContext = context;
        this.clickCallBack = clickCallBack;
        initView();
    }

    public void initView() {

        // The context must be an Activity for the cast below. The width equals the display width,
        // and 100-pixel side padding on the decor view insets the content from both edges.
        View view = LayoutInflater.from(mContext).inflate(R.layout.show_gps_dialog, null);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) mContext;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        setContentView(view);
        view.findViewById(R.id.setUp_now).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // Looked up on the dialog itself, which only finds the view because setContentView has
        // already run.
        TextView showGpsNote = (TextView) findViewById(R.id.show_gps_note);
        String switchName="";
        // Any other package name leaves switchName at its initial value, and the message is
        // formatted with that value.
        switch (packageName){
            case "com.synoria.worldlist":
                switchName=mContext.getString(R.string.sBoobuzMap);
                break;
            case "com.synoria.trip":
                switchName=mContext.getString(R.string.sBoobuzTrip);
                break;
        }
        showGpsNote.setText(String.format(mContext.getString(R.string.sSwitchAPP_xxx),switchName));
        ((TextView)findViewById(R.id.setUp_now)).setText(mContext.getString(R.string.sDownload));
    }

    /**
     * Reapplies the padding, animation and full width for the given Activity. Any exception,
     * including a failed cast of a non-Activity context, is swallowed, and settings applied before
     * it stay in place.
     */
    public void setWindow(Context context) {
        try {
            Window window = this.getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim);
            Activity activity = (Activity) context;
            Display d = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = d.getWidth();
            getWindow().setAttributes(p);
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View view) {
        // Cancel reports 0 and the download button reports 1. The callback is skipped when null,
        // and both buttons dismiss afterwards.
        if (view.getId()== R.id.cancel){
            if (clickCallBack != null) {
                clickCallBack.onCallBack(0);
            }
            dismiss();
        } else if(view.getId()== R.id.setUp_now){
            if (clickCallBack != null) {
                clickCallBack.onCallBack(1);
            }
            dismiss();
        }
    }
}
