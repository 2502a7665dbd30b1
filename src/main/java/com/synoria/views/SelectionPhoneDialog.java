/*
 * Shows a bottom-aligned, full-width dialog with two phone rows and a cancel row. The content view
 * is built in the one-argument constructor, and for the other constructors on the first onCreate;
 * the null check on phone1 prevents building it twice. Tapping a row passes that row's TextView to
 * the SelectionItemClick listener, and tapping cancel dismisses the dialog. Row taps do not
 * dismiss it.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class SelectionPhoneDialog extends Dialog implements View.OnClickListener{
    SelectionItemClick selectionItemClick;
    private RelativeLayout cancel,selectiong1,selectiong2;
    private TextView phone1,phone2;
    private Activity activity;

    /**
     * Needs the views built: with the themed or cancelable constructors they exist only after
     * onCreate, that is, once the dialog is shown.
     */
    public void setText(String phone1, String phone2) {
        this.phone1.setText(phone1);
        this.phone2.setText(phone2);
    }

    public SelectionPhoneDialog(@NonNull Context context) {
        super(context);
        activity = (Activity) context;
        initView();
    }

    public SelectionPhoneDialog(@NonNull Context context, int themeResId) {
        // The Activity is kept because initView, which onCreate runs, reads it.
        super(context, themeResId);
        activity = (Activity) context;
    }

    protected SelectionPhoneDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity) context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (phone1 == null) {
            initView();
        }
    }

    private void initView(){
        View view = LayoutInflater.from(activity).inflate(R.layout.selection_phone_dialog, null);
        phone1=view.findViewById(R.id.phone1);
        phone2=view.findViewById(R.id.phone2);
        cancel=view.findViewById(com.login.R.id.cancel);
        selectiong1=view.findViewById(R.id.selectiong_one);
        selectiong2=view.findViewById(R.id.selectiong_two);
        cancel.setOnClickListener(this);
        selectiong1.setOnClickListener(this);
        selectiong2.setOnClickListener(this);
        // The window is set up before setContentView, using the stored Activity for the display
        // width.
        setWindow();
        setContentView(view);
    }

    public void setWindow(){
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);// Set all padding is 0.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.login.R.style.dialogAnim);  //Add animation 添加动画
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = display.getWidth();
        window.setAttributes(attributes);
        // The transparent background lets the layout's own shape show at the bottom edge.
        window.setBackgroundDrawable(activity.getResources().getDrawable(com.login.R.color.transparent));
    }


    @Override
    public void onClick(View view) {
        // Cancel is checked first by its com.login id, while the rows use this module's ids.
        if (view.getId() == com.login.R.id.cancel) {
            dismiss();
            return;
        }
        switch (view.getId()){
            case R.id.selectiong_one:
                // The listener must be set before a row is tapped, because it is called without a
                // null check.
                selectionItemClick.onClickSelectiong_one(phone1);
                break;
            case R.id.selectiong_two:
                selectionItemClick.onClickSelectiong_two(phone2);
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听事件
     * @param selectionItemClick
     */
    public void setSelectionItemClick(SelectionItemClick selectionItemClick) {
        this.selectionItemClick = selectionItemClick;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    /**
     * Each method receives the tapped row's TextView, so the caller can read the number shown in
     * it.
     */
    public interface SelectionItemClick{
         void onClickSelectiong_one(TextView phone);

         void onClickSelectiong_two(TextView phone);

    }

}
