/*
 * Bottom sheet style dialog that spans the screen width and lists ban, delete, mark-read and
 * cancel rows. Every row click is forwarded as its view id to the callback given to showDelDialog.
 * The dialog does not dismiss itself, so the caller decides what each id does. Type 1 hides the
 * delete and mark-read rows, leaving ban and cancel.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.login.R;

public class BanUserDialog extends Dialog implements View.OnClickListener {
    private NotificationDialogCallback delCallback;
    private LinearLayout delView;
    private LinearLayout deleteAllView;
    private LinearLayout markedAsReadView;
    private LinearLayout markAllAsReadView;

    private int type;

    public BanUserDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
    }

    /**
     * type is stored before init runs because init reads it; the one-argument constructor leaves
     * it at 0, so every row stays visible.
     */
    public BanUserDialog(Context context, int type) {
        super(context, R.style.customDialog);
        this.type = type;
        init(context);
    }

    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.ban_user_dialog_view, null);
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding plus the display width set below let the content reach both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // The context is cast to Activity to read the display, so this dialog cannot be built from
        // any other Context.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        setContentView(view);
        view.findViewById(com.synoria.worldlist.R.id.ban_user_view).setOnClickListener(this);
        delView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.del_view);
        delView.setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        deleteAllView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.delete_all_view);
        deleteAllView.setOnClickListener(this);
        markedAsReadView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.marked_as_read_view);
        markedAsReadView.setOnClickListener(this);
        markAllAsReadView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.mark_all_as_read_view);
        markAllAsReadView.setOnClickListener(this);

        if(type == 1) {
            delView.setVisibility(View.GONE);
            deleteAllView.setVisibility(View.GONE);
            markedAsReadView.setVisibility(View.GONE);
            markAllAsReadView.setVisibility(View.GONE);
        }
    }

    public void showDelDialog(NotificationDialogCallback delCallback) {
        this.delCallback = delCallback;
        show();
    }


    /**
     * Ids are looked up in the dialog's content view, so each must exist there; a missing id gives
     * null and fails on setVisibility.
     */
    public void setGoneView(int... res) {
        for(int i : res) {
            findViewById(i).setVisibility(View.GONE);
        }
    }


    public void setTextViewText(int id, CharSequence charSequence) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(charSequence);
    }

    @Override
    public void onClick(View v) {
        // A click before showDelDialog is called, or with a null callback, is ignored.
        if(delCallback != null) {
            delCallback.onClickBack(v.getId());
        }
    }


    public interface NotificationDialogCallback {
        public void onClickBack(int res);
    }
}
