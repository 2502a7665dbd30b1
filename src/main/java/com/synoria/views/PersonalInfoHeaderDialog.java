/*
 * Shows a full-width dialog anchored to the bottom of the screen with a title and three options:
 * pick locally, camera and cancel. A click on any option reports the view id and the view to the
 * callback given to showDialog, and no option dismisses the dialog on its own. The constructor
 * sets up the window before the content, and the context must be an Activity because init casts
 * it.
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

public class PersonalInfoHeaderDialog extends Dialog implements View.OnClickListener  {

    private View view;
    private TextView titleTv;
    /**
     * Replaced on every showDialog call; clicks before the first call are ignored.
     */
    private HeaderDialogCallback delCallback;

    public PersonalInfoHeaderDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
        initView(context);
    }


    /**
     * Bottom gravity, zero decor padding and a width equal to the display width make the dialog
     * span the screen edge to edge.
     */
    public void init(Context context) {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
    }
    public void setSelectString(String[] select){
        // Needs exactly two entries, otherwise nothing changes. A null second entry hides the
        // local-pick option instead of setting its text.
        if(select!=null && select.length==2) {
            TextView textView1 =(TextView) view.findViewById(com.synoria.worldlist.R.id.textview1);
            textView1.setText(select[0]);
            TextView textView2 = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview2);
            if(select[1] == null){
                View localView = view.findViewById(com.synoria.worldlist.R.id.header_selectlocal);
                localView.setVisibility(View.GONE);
            }else {
                textView2.setText(select[1]);
            }
        }
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(
                com.synoria.worldlist.R.layout.personal_info_dialog_header, null);
        this.setContentView(view);
        titleTv = (TextView)view.findViewById(R.id.title_tv);
        view.findViewById(com.synoria.worldlist.R.id.header_selectlocal).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.header_camera).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.header_cancel).setOnClickListener(this);

    }

    /**
     * Stores the callback and title before showing, so clicks always reach the callback from the
     * latest call.
     */
    public void showDialog(String title,HeaderDialogCallback delCallback){
        this.delCallback = delCallback;
        titleTv.setText(title);
        show();
    }

    @Override
    public void onClick(View v) {
        // Only reports the click; dismissing is left to the callback.
        if(delCallback!=null)
            delCallback.onClickBack(v.getId(),v);
    }

    public interface HeaderDialogCallback{
        void onClickBack(int resId,View view);
    }

}
