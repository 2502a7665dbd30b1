package com.synoria.views;

import android.content.Context;
import android.view.View;

import com.login.R;

/**
 * Bottom sheet on a long-pressed picture or video: save it (the listener set with
 * setOnClickListener does the saving and dismisses) or cancel.
 */
public class PictureDialog extends BottomMenuDialog {

    private View.OnClickListener saveListener;
    private final View saveView;

    public PictureDialog(Context context) {
        super(context);
        saveView = addRow(R.id.save_view, context.getString(R.string.sSave));
        addRow(R.id.cancel_view, context.getString(R.string.sCancel));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.saveListener = listener;
    }

    public void setWindow() {
        setWindow(mContext);
    }

    @Override
    protected void onRowClick(int id) {
        if (id == R.id.save_view) {
            if (saveListener != null) {
                saveListener.onClick(saveView);
            }
        } else {
            dismiss();
        }
    }
}
