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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.login.R;

/**
 * Dialog with a title and one text field (R.id.et) for renaming. Its buttons report
 * R.id.cancel_view or R.id.dialog_ok to the callback together with the dialog's content view;
 * the caller reads the text with getText and dismisses.
 */
public class PersonalInfoDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final TextView titleTv;
    private final EditText editText;
    private final View contentView;
    private RenameCallback callback;

    public PersonalInfoDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setTextColor(Color.BLACK);
        root.addView(titleTv);
        editText = new EditText(context);
        editText.setId(R.id.et);
        editText.setSingleLine(true);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(R.id.cancel_view, context.getString(R.string.sCancel)));
        buttons.addView(button(R.id.dialog_ok, context.getString(R.string.sOK)));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = root;
        setContentView(root);
        init(context);
    }

    /** Fits the dialog to the screen width again, e.g. after a rotation. */
    public void init(Context context) {
        Window window = getWindow();
        if (window != null && context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = display.getWidth() * 5 / 6;
            window.setAttributes(lp);
        }
    }

    private TextView button(int id, String text) {
        TextView tv = new TextView(mContext);
        tv.setId(id);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(dp(16), dp(12), dp(16), dp(8));
        tv.setOnClickListener(this);
        return tv;
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void showDialog(String title, RenameCallback callback) {
        this.callback = callback;
        titleTv.setText(title);
        show();
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClickBack(v.getId(), contentView);
        }
    }

    public interface RenameCallback {
        void onClickBack(int id, View parentView);
    }
}
