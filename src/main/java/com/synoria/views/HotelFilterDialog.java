/*
 * Shows a bottom sheet of hotel sort and filter options and passes the id of whichever row is
 * tapped to one listener. The constructor styles the window before setting its content. Every
 * option row and the cancel row share the same click handler, so the listener tells them apart by
 * view id alone.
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

public class HotelFilterDialog extends Dialog implements View.OnClickListener{

    private OnDialogClickListener onDialogClickListener;

    private Context context;

    public HotelFilterDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        initWindow();
        init();
    }

    public void initWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding, together with the full width set below, lets the sheet reach both
        // screen edges.
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        // The context must be an Activity, since its window manager supplies the display width
        // used to stretch the dialog across the screen.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    private void init(){
        setContentView(LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_hotel_filter, null));
        findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_hotel_nearby).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_coupon).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_price_high).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_price_low).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_star).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.ll_name).setOnClickListener(this);
        // The cancel id comes from a different R class than the option rows.
        findViewById(R.id.cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        onDialogClickListener.onDialogClick(v.getId());
    }

    public interface OnDialogClickListener{
        void onDialogClick(int id);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
