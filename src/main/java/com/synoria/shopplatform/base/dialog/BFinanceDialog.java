package com.synoria.shopplatform.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A notice dialog of the mall: a title, a message and one button that reports to
 * OnKnownBtnClickListener with the dialog's arguments (title, msg, type).
 */
public class BFinanceDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";
    private static final String KEY_TYPE = "type";

    /** The button of the dialog was tapped. */
    public interface OnKnownBtnClickListener {
        void onKnownBtnClick(Bundle bundle);
    }

    private OnKnownBtnClickListener onKnownBtnClickListener;

    public static BFinanceDialog newInstance(String title, String msg, int type) {
        BFinanceDialog dialog = new BFinanceDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MSG, msg);
        args.putInt(KEY_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnKnownBtnClickListener(OnKnownBtnClickListener listener) {
        this.onKnownBtnClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MSG))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onKnownBtnClickListener != null) {
                            onKnownBtnClickListener.onKnownBtnClick(args);
                        } else {
                            dismiss();
                        }
                    }
                })
                .create();
    }
}
