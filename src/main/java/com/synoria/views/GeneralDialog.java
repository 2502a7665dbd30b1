/*
 * Builds a full-width dialog pinned to the bottom of the screen, with an optional title, up to
 * five option rows and a cancel row. The constructor styles the window first, then inflates
 * dialog_general_layout and looks up its views; callers then use the setters to show the title,
 * cancel text and items. Item clicks, and cancel clicks after setCancelStr(int), go to the one
 * OnDilagItemClickLister saved by setItems, with the row index or -1 for cancel; the dialog does
 * not close itself on those clicks.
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
import android.widget.TextView;

import com.login.R;

public class GeneralDialog extends Dialog implements View.OnClickListener{

    private View view;
    private View titleLayout;
    private View item1Layout;
    private View item2Layout;
    private View item3Layout;
    private View item4Layout;
    private View item5Layout;
    private View cancelLayout;

    private TextView titleTv;
    private TextView item1Tv;
    private TextView item2Tv;
    private TextView item3Tv;
    private TextView item4Tv;
    private TextView item5Tv;
    private TextView cancelTv;


    /**
     * Set by setItems and read when cancel is clicked after setCancelStr(int).
     */
    private OnDilagItemClickLister lister;


    /**
     * The context is cast to Activity to read the display width, so the dialog must be created
     * with an Activity.
     */
    public void init(Context context){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero padding on the decor view together with lp.width lets the dialog span the whole
        // display width.
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }
    public GeneralDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
        initView(context);
    }



    private void initView(Context context) {
        view  = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_general_layout,null);
        setContentView(view);

        titleTv = (TextView) view.findViewById(R.id.title_tv);
        cancelLayout = view.findViewById(com.synoria.worldlist.R.id.layout_cancel);
        cancelTv = (TextView) view.findViewById(R.id.cancel);

        titleLayout = view.findViewById(com.synoria.worldlist.R.id.layout_title);

        item1Tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_1);
        item2Tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_2);
        item3Tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_3);
        item4Tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_4);
        item5Tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_5);

        item1Layout = view.findViewById(com.synoria.worldlist.R.id.layout_item_1);
        item2Layout = view.findViewById(com.synoria.worldlist.R.id.layout_item_2);
        item3Layout = view.findViewById(com.synoria.worldlist.R.id.layout_item_3);
        item4Layout = view.findViewById(com.synoria.worldlist.R.id.layout_item_4);
        item5Layout = view.findViewById(com.synoria.worldlist.R.id.layout_item_5);
        // Default cancel behaviour is to dismiss; setCancelStr(int) replaces this listener.
        cancelLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == com.synoria.worldlist.R.id.layout_cancel)
             dismiss();
    }

    public void setTitleStr(String titleStr){
        // A null title leaves the title row as the layout defines it.
        if(titleStr != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(titleStr);
        }
    }

    /**
     * Keeps the dismissing listener from initView, unlike the int overload.
     */
    public void setCancelStr(String cancelStr){
        if(cancelStr != null) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelTv.setText(cancelStr);
        }
    }


    public void setCancelStr(int cancelStr){
        // Zero is treated as no resource; otherwise the cancel row reports -1 to lister and no
        // longer dismisses the dialog by itself.
        if(cancelStr != 0) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lister.onClick(-1);
                }
            });
            cancelTv.setText(cancelStr);
        }
    }


    public void setTitleStr(int titleStr){
        if(titleStr != 0) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(titleStr);
        }
    }


    /**
     * Each index 0 to 4 maps to one row through the getters below, so item holds at most five
     * resource ids; rows past its length keep their layout visibility.
     */
    public void setItems(int[] item, OnDilagItemClickLister lister){
        this.lister = lister;
        if(item != null) {
            for(int i = 0; i < item.length; i ++) {
                getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
                getItemTvByPosition(i).setText(item[i]);
                // A fresh local per pass gives each listener its own index, e.g. the third row
                // reports 2; the null check reads the lister parameter, not the field.
                int position = i;
                getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            if(lister != null)
                                 lister.onClick(position);
                    }
                });
            }

        }
    }

    /**
     * Same as the int overload but sets literal text.
     */
    public void setItems(String[] item, OnDilagItemClickLister lister){
        this.lister = lister;
        if(item != null) {
            for(int i = 0; i < item.length; i ++) {
                getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
                getItemTvByPosition(i).setText(item[i]);
                int position = i;
                getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(lister != null)
                            lister.onClick(position);
                    }
                });
            }

        }
    }

    /**
     * Returns null for positions outside 0 to 4.
     */
    private TextView getItemTvByPosition(int position){
        switch (position){
            case 0:
                return item1Tv;
            case 1:
                return item2Tv;
            case 2:
                return item3Tv;
            case 3:
                return item4Tv;
            case 4:
                return item5Tv;

        }
        return null;
    }


    private View getItemLayoutByPosition(int position){
        switch (position){
            case 0:
                return item1Layout;
            case 1:
                return item2Layout;
            case 2:
                return item3Layout;
            case 3:
                return item4Layout;
            case 4:
                return item5Layout;

        }
        return null;
    }


    /**
     * position is a row index 0 to 4, or -1 from the cancel row set by setCancelStr(int).
     */
    public interface OnDilagItemClickLister{
         void onClick(int position);
    }


}
