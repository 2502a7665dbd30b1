package com.synoria.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.synoria.views.PermissionDialog;
import com.synoria.worldlist.R;

/**
 * Explains a permission the user has refused and offers the app's settings page to grant it. Each
 * method shows its dialog and returns it, so a caller can react to its dismissal.
 */
public class PermissionDialogUtil {

    public static PermissionDialog CameraPermissionTipDialog(Activity activity) {
        return show(activity, R.string.sCameraPermissionTitle, R.string.sCameraPermissionTip,
                R.drawable.icon_chat_btn_camera, null);
    }

    public static PermissionDialog MicrophonePermissionTipDialog(Activity activity) {
        return show(activity, R.string.sMicrophonePermissionTitle, R.string.sMicrophonePermissionTip,
                R.drawable.icon_chat_send_voice, null);
    }

    /**
     * closeListener, which may be null, hears a tap on the close icon.
     */
    public static PermissionDialog storagePermissionTipDialog(Activity activity, PermissionDialog.iPermissionDialogListener closeListener) {
        return show(activity, R.string.sStoragePermissionTitle, R.string.sStoragePermissionTip,
                R.drawable.icon_chat_btn_file, closeListener);
    }

    private static PermissionDialog show(final Activity activity, int title, int tip, int image,
                                         PermissionDialog.iPermissionDialogListener closeListener) {
        final PermissionDialog dialog = new PermissionDialog(activity, closeListener);
        dialog.setTitleName(title)
                .setTip(tip)
                .setTypeImg(image)
                .setDelIsVisible(true)
                .setPositiveBtn(R.string.sPermissionGoToSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
