package com.synoria.views;

import android.content.Context;
import android.widget.TextView;

import com.login.R;

/**
 * Bottom sheet for deleting (or copying / translating) one item. Every row forwards its id
 * (R.id.del_view, del_all_view, rename_view, copy_view, translate_view, cancel_view) to the
 * callback; the caller dismisses the dialog.
 */
public class DelDialog extends BottomMenuDialog {

    private DelDialogCallback delCallback;
    private final TextView delTv;
    private boolean delAllVisible;
    private boolean renameVisible;

    public DelDialog(Context context) {
        super(context);
        addRow(R.id.rename_view, context.getString(R.string.sRename));
        delTv = addRow(R.id.del_view, context.getString(R.string.sDelete));
        addRow(R.id.del_all_view, context.getString(com.synoria.worldlist.R.string.sDeleteAll));
        addRow(R.id.copy_view, context.getString(android.R.string.copy));
        addRow(R.id.translate_view, context.getString(R.string.sTranslate));
        addRow(R.id.cancel_view, context.getString(R.string.sCancel));
    }

    /** Delete and cancel, plus the rows made visible with setViewVisible. */
    public void showDelDialog(DelDialogCallback callback) {
        showDelDialog(null, callback);
    }

    /** As showDelDialog(callback), with the item's name as the sheet's title. */
    public void showDelDialog(String title, DelDialogCallback callback) {
        this.delCallback = callback;
        setTitleText(title);
        showOnlyRows(R.id.del_view, R.id.cancel_view);
        setRowVisible(R.id.del_all_view, delAllVisible);
        setRowVisible(R.id.rename_view, renameVisible);
        show();
    }

    /** Delete and cancel for a review, or for a reply to one. */
    public void showDelReviewDialog(DelDialogCallback callback, boolean isReply) {
        delTv.setText(isReply ? R.string.sDelete : R.string.sDeleteReview);
        showDelDialog(null, callback);
    }

    /** Delete and cancel for a moment, one's own or (removed from the list only) another's. */
    public void showDelExpDialog(DelDialogCallback callback, boolean isMine) {
        delTv.setText(isMine ? R.string.sDeleteMoments : R.string.sDelete);
        showDelDialog(null, callback);
    }

    /** Copy, translate and cancel. */
    public void showCopyView(DelDialogCallback callback) {
        this.delCallback = callback;
        setTitleText(null);
        showOnlyRows(R.id.copy_view, R.id.translate_view, R.id.cancel_view);
        show();
    }

    /** Makes an optional row (R.id.del_all_view or R.id.rename_view) part of the delete sheet. */
    public void setViewVisible(int id) {
        if (id == R.id.del_all_view) {
            delAllVisible = true;
        } else if (id == R.id.rename_view) {
            renameVisible = true;
        }
        setRowVisible(id, true);
    }

    public void setDelText(String text) {
        delTv.setText(text);
    }

    @Override
    protected void onRowClick(int id) {
        if (delCallback != null) {
            delCallback.onClickBack(id);
        }
    }

    public interface DelDialogCallback {
        void onClickBack(int id);
    }
}
