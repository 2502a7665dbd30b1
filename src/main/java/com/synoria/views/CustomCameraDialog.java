package com.synoria.views;

import android.content.Context;

import com.synoria.map.DialogCallBackInterface;
import com.login.R;

/**
 * Bottom sheet of the map camera button: text on the map, photo, album, snapshot and snapchat.
 * The chosen row's id (R.id.layoutMaptext, layoutMapphoto, layoutMapAlbum, layoutSnapshot,
 * layoutSnapchat) goes to the callback, which dismisses the sheet; cancel just dismisses it.
 */
public class CustomCameraDialog extends BottomMenuDialog {

    private DialogCallBackInterface callBack;

    public CustomCameraDialog(Context context) {
        super(context);
        addRow(R.id.layoutMaptext, context.getString(com.synoria.worldlist.R.string.sMapText));
        addRow(R.id.layoutMapphoto, context.getString(R.string.sMenuPhoto));
        addRow(R.id.layoutMapAlbum, context.getString(R.string.sPhotoAlbum));
        addRow(R.id.layoutSnapshot, context.getString(com.synoria.worldlist.R.string.sSnapshot));
        addRow(R.id.layoutSnapchat, context.getString(com.synoria.worldlist.R.string.sSnapchat));
        addRow(R.id.cancel_view, context.getString(R.string.sCancel));
    }

    public void show(DialogCallBackInterface callBack) {
        this.callBack = callBack;
        show();
    }

    @Override
    protected void onRowClick(int id) {
        if (id == R.id.cancel_view) {
            dismiss();
        } else if (callBack != null) {
            callBack.dialogClickId(id);
        }
    }
}
