package com.synoria.views;

import android.content.Context;

import com.login.R;

/**
 * Bottom sheet for a saved place: rename, delete, delete all and cancel. The row ids
 * (R.id.rename_view, del_view, del_all_view, cancel_view) go to the callback.
 */
public class RenameDelDialog extends BottomMenuDialog {

    private RenameDelDialogCallback callback;

    public RenameDelDialog(Context context) {
        super(context);
        addRow(R.id.rename_view, context.getString(R.string.sRename));
        addRow(R.id.del_view, context.getString(R.string.sDelete));
        addRow(R.id.del_all_view, context.getString(com.synoria.worldlist.R.string.sDeleteAll));
        addRow(R.id.cancel_view, context.getString(R.string.sCancel));
    }

    public void showDelDialog(String title, RenameDelDialogCallback callback) {
        this.callback = callback;
        setTitleText(title);
        show();
    }

    /** Fits the sheet to the screen again, e.g. after a rotation. */
    public void init(Context context) {
        setWindow(context);
    }

    @Override
    protected void onRowClick(int id) {
        if (callback != null) {
            callback.onClickBack(id);
        }
    }

    public interface RenameDelDialogCallback {
        void onClickBack(int id);
    }
}
