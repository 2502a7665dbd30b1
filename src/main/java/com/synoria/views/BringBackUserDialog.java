package com.synoria.views;

import android.content.Context;

import com.login.R;

/**
 * Bottom sheet on a banned user: lift the ban (R.id.bring_back_user_view) or cancel
 * (R.id.cancel_view). The id goes to the callback, which dismisses the sheet.
 */
public class BringBackUserDialog extends BottomMenuDialog {

    private NotificationDialogCallback callback;

    public BringBackUserDialog(Context context) {
        super(context);
        addRow(R.id.bring_back_user_view, context.getString(com.synoria.worldlist.R.string.sCancelBanUser));
        addRow(R.id.cancel_view, context.getString(R.string.sCancel));
    }

    public void showDelDialog(NotificationDialogCallback callback) {
        this.callback = callback;
        show();
    }

    @Override
    protected void onRowClick(int id) {
        if (callback != null) {
            callback.onClickBack(id);
        }
    }

    public interface NotificationDialogCallback {
        void onClickBack(int id);
    }
}
