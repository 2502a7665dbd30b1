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
 * Base of the full-width bottom sheets of this package (DelDialog, RenameDelDialog, ...): a column
 * of text rows, each carrying the view id that the callers compare in their callbacks. A click
 * on a row is handed to onRowClick; the sheet never dismisses itself.
 */
abstract class BottomMenuDialog extends Dialog implements View.OnClickListener {

    protected final Context mContext;
    protected final LinearLayout rowsLayout;
    protected final TextView titleTv;

    BottomMenuDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.GRAY);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleTv.setPadding(dp(16), dp(12), dp(16), dp(12));
        titleTv.setVisibility(View.GONE);
        root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(rowsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialogAnim);
        }
        setWindow(context);
    }

    /** Stretches the sheet to the screen width again, e.g. after a rotation. */
    public void setWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            lp.width = display.getWidth();
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(lp);
    }

    /** Adds a row with the given id; the cancel row is added last by the subclasses. */
    protected TextView addRow(int id, CharSequence text) {
        TextView row = new TextView(mContext);
        row.setId(id);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setOnClickListener(this);
        View line = new View(mContext);
        line.setBackgroundColor(0xffdddddd);
        rowsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rowsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return row;
    }

    protected void setTitleText(CharSequence title) {
        titleTv.setText(title);
        titleTv.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Shows exactly the rows whose ids are given and hides the others. */
    protected void showOnlyRows(int... ids) {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            View child = rowsLayout.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            boolean show = false;
            for (int id : ids) {
                if (child.getId() == id) {
                    show = true;
                }
            }
            child.setVisibility(show ? View.VISIBLE : View.GONE);
            rowsLayout.getChildAt(i - 1).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRowVisible(int id, boolean visible) {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            View child = rowsLayout.getChildAt(i);
            if (child.getId() == id) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
                rowsLayout.getChildAt(i - 1).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        onRowClick(v.getId());
    }

    protected abstract void onRowClick(int id);
}
