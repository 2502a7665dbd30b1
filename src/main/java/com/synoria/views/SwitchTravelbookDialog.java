package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.login.R;

/**
 * Progress shown while another travel book is loaded. It can be cancelled with back or a touch
 * outside; the screen's dismiss listener then drops the late result.
 */
public class SwitchTravelbookDialog extends Dialog {

    public SwitchTravelbookDialog(Context context) {
        super(context, R.style.customDialog);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.sProcessing);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
