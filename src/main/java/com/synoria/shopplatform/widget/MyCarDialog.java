/*
 * Shows a screen-wide dialog anchored to the bottom, with three tappable options: go here, edit
 * and cancel. It reports which option was tapped. The constructor builds the whole view.
 * showDelDialog stores a MyCarDialogCallback and then shows the dialog. Each tap then hands the
 * tapped view's id to that callback.
 */
package com.synoria.shopplatform.widget;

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

/**
 * My Car Dialog
 */

public class MyCarDialog extends Dialog implements View.OnClickListener{

    /**
     * Set by showDelDialog. While it is null, onClick drops taps.
     */
    private MyCarDialogCallback carDialogCallback;

    public MyCarDialog(Context context) {
        // The style comes from com.login.R, while the layout and view ids below come from
        // com.synoria.worldlist.R.
        super(context, R.style.customDialog);
        init(context);
    }

    public void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_my_car, null);
        //底部显示
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        // Zero decor padding lets the content reach both screen edges.
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        //动画效果
        mWindow.setWindowAnimations(R.style.dialogAnim);

        // The context must be an Activity, or this cast throws. The width is the default display's
        // width in pixels, so the window spans the screen.
        Display windowManager = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = windowManager.getWidth();
        params.width = width;
        getWindow().setAttributes(params);

        setContentView(contentView);

        View goHereText = contentView.findViewById(com.synoria.worldlist.R.id.go_here_tv);
        View editText = contentView.findViewById(com.synoria.worldlist.R.id.edit_tv);
        View canelText = contentView.findViewById(com.synoria.worldlist.R.id.cancel_tv);
        goHereText.setOnClickListener(this);
        editText.setOnClickListener(this);
        canelText.setOnClickListener(this);
    }

    public void showDelDialog(MyCarDialogCallback myCarDialogCallback) {
        this.carDialogCallback = myCarDialogCallback;
        show();
    }

    @Override
    public void onClick(View v) {
        if (carDialogCallback != null) {
            carDialogCallback.onClickBack(v.getId());
        }
    }

    /**
     * viewId is one of go_here_tv, edit_tv or cancel_tv.
     */
    public interface MyCarDialogCallback {
        public void onClickBack(int viewId);
    }

}
