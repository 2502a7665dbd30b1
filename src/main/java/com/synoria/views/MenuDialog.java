package com.synoria.views;

import android.content.Context;

import com.synoria.map.DialogCallBackInterface;
import com.login.R;

/**
 * Bottom sheet of a payment card: unbind (R.id.unbind) or cancel (R.id.cancel). Both ids go to
 * the callback given to show(callback).
 */
public class MenuDialog extends BottomMenuDialog {

    private DialogCallBackInterface callBack;

    public MenuDialog(Context context) {
        super(context);
        addRow(R.id.unbind, context.getString(com.synoria.worldlist.R.string.sUnbind));
        addRow(R.id.cancel, context.getString(R.string.sCancel));
    }

    public void show(DialogCallBackInterface callBack) {
        this.callBack = callBack;
        if (!isShowing()) {
            show();
        }
    }

    @Override
    protected void onRowClick(int id) {
        if (callBack != null) {
            callBack.dialogClickId(id);
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }
}
