/*
 * Stacks a content view with two lazily created overlays, "connection failed" and "no record", and
 * switches which one is visible. setContentView must be called before either show method, because
 * both show methods change contentView's visibility. Each overlay is inflated from a default
 * layout the first time it is shown and added as a child. A click on either overlay is forwarded
 * to the single OnBtnClickListener. Showing one state hides the other two, and hiding a state that
 * was created makes the content visible again.
 */
package com.synoria.shopplatform.base.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.synoria.worldlist.R;

public class ContentLayout extends FrameLayout {
    private View contentView;
    private View connectionFail;//链接失败
    private View contentNoRecord;// 没有记录显示的布局
    private OnBtnClickListener mListener;

    public interface OnBtnClickListener {
        void onBtnClick();
    }

    public ContentLayout(@NonNull Context context) {
        super(context);

    }

    public void setContentView(@LayoutRes int resourceId) {
        // The view is inflated with this as parent but not attached, so it gets FrameLayout layout
        // params and is added once by setContentView(View).
        setContentView(LayoutInflater.from(getContext()).inflate(resourceId, this, false));
    }

    public void setContentView(View view) {
        contentView = view;
        // Each call adds another child, and the field then refers only to the newest view, which
        // is the one the show methods toggle.
        addView(contentView);
    }


    /**
     * 设置网络连接失败布局文件
     *
     * @param resId
     */
    private void netConnectionFail(@LayoutRes int resId) {
        // The overlay is created once. Later calls with any resId do nothing.
        if (connectionFail == null) {
            if (TextUtils.isEmpty(getContext().getResources().getResourceName(resId))) {
                connectionFail = LayoutInflater.from(getContext()).inflate(R.layout.base_view_connection_fail_layout, this, false);
            } else {
                connectionFail = LayoutInflater.from(getContext()).inflate(resId, this, false);
            }
            // The whole overlay is clickable and forwards to the listener only if one is set.
            connectionFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBtnClick();
                    }
                }
            });
            // Added after the content, so it is drawn above it in the frame.
            addView(connectionFail);
        }
    }

    /**
     * 设置网络连接失败的布局
     *
     * @param inflate
     */
    private void netConnectionFail(View inflate) {
        connectionFail = inflate;
        connectionFail.setVisibility(GONE);
        removeView(connectionFail);
        addView(connectionFail);

    }

    /**
     * 显示无网络布局
     *
     * @param setFlag
     */
    public void showNetConnectionLayout(boolean setFlag) {
        if (setFlag) {
            if (connectionFail == null) {
                // On first use this inflates the default failure layout, after which
                // connectionFail is non-null.
                netConnectionFail(R.layout.base_view_connection_fail_layout);
            }
            connectionFail.setVisibility(VISIBLE);
            if (contentNoRecord != null) {
                contentNoRecord.setVisibility(GONE);
            }
            contentView.setVisibility(GONE);
        } else {
            if (connectionFail == null) {
                // If the overlay was never created, nothing is changed, and contentView's
                // visibility is left as it is.
                return;
            }
            connectionFail.setVisibility(GONE);
            if (contentNoRecord != null) {
                contentNoRecord.setVisibility(GONE);
            }
            contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示无记录布局
     *
     * @param setFlag
     */
    public void showNoRecordLayout(boolean setFlag) {
        if (setFlag) {
            if (contentNoRecord == null) {
                // The no-record overlay is inflated on first use.
                setNoRecord(R.layout.base_view_no_record_layout);
            }
            contentNoRecord.setVisibility(VISIBLE);
            // The click handler is reassigned on every show, replacing the previous one with
            // identical behaviour.
            contentNoRecord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBtnClick();
                    }
                }
            });
            contentView.setVisibility(GONE);
            if (connectionFail != null) {
                connectionFail.setVisibility(GONE);
            }
        } else {
            if (contentNoRecord == null) {
                // As with the failure overlay, hiding a state that was never shown leaves
                // everything untouched.
                return;
            }
            contentNoRecord.setVisibility(GONE);
            if (connectionFail != null) {
                connectionFail.setVisibility(GONE);
            }
            contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置无记录布局文件
     */
    private void setNoRecord(@LayoutRes int resId) {
        if (contentNoRecord == null) {
            if (TextUtils.isEmpty(getContext().getResources().getResourceName(resId))) {
                contentNoRecord = LayoutInflater.from(getContext()).inflate(resId, this, false);
            } else {
                contentNoRecord = LayoutInflater.from(getContext()).inflate(resId, this, false);
            }
            // Added above the content view in drawing order.
            addView(contentNoRecord);
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        // One listener serves both overlays, and passing null makes their clicks do nothing.
        mListener = listener;
    }

}
