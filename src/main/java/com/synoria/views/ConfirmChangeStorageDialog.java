package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.login.R;

/**
 * Asks before the map data is moved to another storage. The target storage's name is shown; the
 * buttons report R.id.cancel or R.id.confirm to the callback, which dismisses the dialog.
 */
public class ConfirmChangeStorageDialog extends Dialog implements View.OnClickListener {

    private final ConfirmDialogCallBack callBack;

    public ConfirmChangeStorageDialog(Context context, String storageName, ConfirmDialogCallBack callBack) {
        super(context, R.style.customDialog);
        this.callBack = callBack;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.sStoragePosition);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(title);
        TextView message = new TextView(context);
        message.setText(storageName);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(context, R.id.cancel, R.string.sCancel, pad));
        buttons.addView(button(context, R.id.confirm, R.string.sConfirm, pad));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWindow(context);
    }

    private TextView button(Context context, int id, int textId, int pad) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(textId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(pad, pad / 2, pad, 0);
        tv.setOnClickListener(this);
        return tv;
    }

    public void setWindow(Context context) {
        Window window = getWindow();
        if (window == null || !(context instanceof Activity)) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth() * 5 / 6;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (callBack != null) {
            callBack.onClick(v.getId());
        }
    }

    public interface ConfirmDialogCallBack {
        void onClick(int id);
    }
}
