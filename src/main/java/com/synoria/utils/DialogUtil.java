/*
 * Full-width Dialog built from a caller-supplied layout, placed by gravity and padding, which
 * forwards clicks on chosen child views to a DialogCallback by view id. The constructor inflates
 * the layout, wires the click listeners and sizes the window; callers then use one of the
 * showDialog variants, which store the callback and show the dialog. A callback given to a later
 * show call replaces the earlier one. setDialogViewCallback hands the inflated root view out at
 * once so the caller can fill it.
 */
package com.synoria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.login.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil extends Dialog implements View.OnClickListener {
    private View view;
    private TextView titleTv;
    private DialogCallback dialogCallback;
    private DialogViewCallback dialogViewCallback;

    /**
     * context must be an Activity, because initdialog casts it to reach the WindowManager; any
     * other Context throws ClassCastException.
     */
    public DialogUtil(Context context, int layout, int[] onclick, int gravity, int left, int top, int right, int below) {
        super(context, R.style.customDialog);
        initView(context, layout, onclick, gravity, left, top, right, below);
    }


    public void setDialogViewCallback(DialogViewCallback dialogViewCallback) {
        this.dialogViewCallback = dialogViewCallback;
        // The callback runs immediately with the already-inflated view, not when the dialog is
        // shown.
        dialogViewCallback.viewBack(view);
    }

    public void initView(Context context, int layout, int[] onclick, int gravity, int left, int top, int right, int below) {
        view = LayoutInflater.from(context).inflate(layout, null);
        setContentView(view);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        for (int i = 0; i < onclick.length; i++) {
            // Every id in onclick must exist in the layout; otherwise findViewById returns null
            // and this loop throws.
            view.findViewById(onclick[i]).setOnClickListener(this);
        }

        initdialog(context, gravity, left, top, right, below);



    }

    public void initdialog(Context context, int gravity, int left, int top, int right, int below) {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(gravity);
        dialogWindow.getDecorView().setPadding(left, top, right, below);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The window spans the full display width; the padding set on the decor view insets the
        // content from the edges.
        p.width  = d.getWidth();
        this.getWindow().setAttributes(p);

    }

    public void showDialog(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        this.show();
    }

    public void showDialog(DialogCallback dialogCallback,long count) {
        this.dialogCallback = dialogCallback;
        this.show();

        // The task runs on the Timer's background thread after count milliseconds, then cancels
        // the timer so that thread ends.
        final Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                DialogUtil.this.dismiss();
                timer.cancel();
            }
        };

        timer.schedule(tt, count);
    }

    public void showDialog(int[] child,DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        for (int i=0;i<child.length;i++){
            view.findViewById(child[i]).setVisibility(View.VISIBLE);
        }
        this.show();
    }

    /**
     * Hides the listed child views but then still shows the dialog, so this is another way to show
     * it, not to close it.
     */
    public void hideDialog(int[] child,DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        for (int i=0;i<child.length;i++){
            view.findViewById(child[i]).setVisibility(View.GONE);
        }
        this.show();
    }

    /**
     * Needs the layout to contain R.id.title_tv; otherwise titleTv is null here.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }



    @Override
    public void onClick(View v) {
        // Clicks are ignored until a showDialog call has stored a non-null callback.
        if (dialogCallback != null) {
            dialogCallback.onClickBack(v.getId());
        }
    }

    public interface DialogCallback {
        void onClickBack(int id);
    }

    public interface DialogViewCallback {
        void viewBack(View view);

    }
}
