/*
 * Builds a centered alert dialog with one message line and a confirm button that closes it. The
 * constructor applies the content view, gravity, padding, animation and full display width. The
 * context must be an Activity, because its window manager supplies the width and initView casts it
 * without a guard.
 */
package com.common.utils.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.utils.R;

public class CustomBookingAlertDialog extends Dialog implements View.OnClickListener{

    private Context mContext;

    private View view;

    private TextView alertContent;//提示内容

    private TextView okBtn;//确定按钮
    public CustomBookingAlertDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        initView();
    }

    /**
     * Only the message text changes here; this does not call show(), so the caller still has to
     * show the dialog.
     */
    public void showBookingAlert(String content) {
        alertContent.setText(content);
    }

    /**
     * Repeats the window setup from initView for another context. Any exception, for example from
     * a context that is not an Activity, is caught and ignored, and the steps that already ran
     * stay in effect.
     */
    public void setWindow(Context context) {
        try {
            Window window = getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.bookingAlertDialogAnim);
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            getWindow().setAttributes(lp);
        }catch (Exception e) {

        }
    }
    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_booking_alert, null);
        alertContent = (TextView) view.findViewById(R.id.tv_alert_content);
        okBtn = (TextView) view.findViewById(R.id.tv_ok_btn);
        okBtn.setOnClickListener(this);
        Window window = getWindow();
        // 设置显示动画
        window.setGravity(Gravity.CENTER);
        // The 100 px side padding on the decor view keeps the dialog's content away from the
        // screen edges, even though the width below is set to the full display width.
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.bookingAlertDialogAnim);
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok_btn) {
            dismiss();
        }
    }
}
