/*
 * Presents a centered prompt with a note and two buttons, reporting taps to a ClickCallBack as 0
 * for the confirm button and 1 for cancel. initView configures the window before setting the
 * content and then caches the text views. showDownloadText reuses the same dialog as a
 * map-download prompt by rewriting the note and the confirm label.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.synoria.map.adapters.ClickCallBack;
import com.login.R;

public class ShowGpsDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private ClickCallBack clickCallBack;
    private TextView setUpText;
    private TextView cancelText;
    private TextView gpsNote;

    public ShowGpsDialog(Context context,ClickCallBack clickCallBack) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.clickCallBack = clickCallBack;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.show_gps_dialog, null);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // Side padding of 100 pixels on the decor view insets the content from the full display
        // width set below.
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        this.setContentView(view);
        view.findViewById(R.id.setUp_now).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // These lookups run after setContentView, since the dialog searches its content view.
        gpsNote = findViewById(R.id.show_gps_note);
        setUpText = findViewById(R.id.setUp_now);
        cancelText = findViewById(R.id.cancel);
    }

    /**
     * Replaces the callback given to the constructor; null makes both buttons do nothing.
     */
    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void showDownloadText(DownloadInfo downloadInfo) {
        gpsNote.setText(mContext.getString(R.string.sDownloadMapDialog));
        if (downloadInfo!=null&&downloadInfo.getCityItemInfo()!=null){
            String cityMap;
            // getCountryName must not return null here. For example, country France with title
            // Paris gives "France - Paris", while a country and title that are both Singapore give
            // just Singapore.
            if (downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())) {
                cityMap = downloadInfo.getCityItemInfo().getTitle();
            } else {
                cityMap = downloadInfo.getCountryName() + " - "+downloadInfo.getCityItemInfo().getTitle();
            }
            String mapSize;
            if (!TextUtils.isEmpty(downloadInfo.getCityItemInfo().getOnlineMapSize())) {
                mapSize = downloadInfo.getCityItemInfo().getOnlineMapSize();
            } else {
                mapSize = downloadInfo.getCityItemInfo().getMapSize() + " MB";
            }
            // The city label goes on a new line after the download message. That message was set
            // fresh above, so repeated calls do not stack labels.
            gpsNote.append("\n"+cityMap);
        }
        setUpText.setText(mContext.getString(R.string.sDownload));
    }

    public void setWindow(Context context) {
        // Any exception, such as a ClassCastException when the context is not an Activity, is
        // caught and ignored, leaving the window as it was.
        try {
            Window window = this.getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim);
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = display.getWidth();
            this.getWindow().setAttributes(lp);
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Neither branch dismisses the dialog; the callback must do so if needed.
        if (id == R.id.cancel) {
            if (clickCallBack!=null){
                clickCallBack.onCallBack(1);
            }
        } else if (id == R.id.setUp_now) {
            if (clickCallBack!=null){
                clickCallBack.onCallBack(0);
            }
        }
    }
}
