/*
 * Bottom-anchored dialog that offers actions for one map entry. The constructor inflates the
 * layout once, and each show method then sets which rows are visible and what their labels say
 * from a DownloadInfo before calling show(). When the map id is also in the download queue, the
 * queued DownloadInfo, not the one passed in, decides the cancel and pause wording. Rows carry no
 * logic of their own: every click is forwarded by view id to the DelDialogCallback stored by the
 * latest show call, so the caller decides what each row does and when to dismiss.
 */
package com.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.utils.R;

public class SelectDownloadMapDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private View tourView;
    private View navView;
    private View viewMap;
    private View cancelView;
    private View buyView;
    private View updateView;
    private View deleteView;
    private TextView cancelText;
    private View cancelDownloadView;
    private View pauseStartView;
    private TextView pauseStartTextView;
    private TextView updateTextView;
    /**
     * Replaced on every show call. It is null until the first one, and until then clicks are
     * ignored.
     */
    private DelDialogCallback delCallback;
    private ImageView countryFlag;
    private TextView titleTv;
    private TextView downloadTipsView;
    private TextView countryTitle;
    private View switchStorage;

    /**
     * All views are inflated and wired here, so either show method can be called right after
     * construction.
     */
    public SelectDownloadMapDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        init(context);
    }

    /**
     * Requires an Activity context, because the cast below throws ClassCastException for any other
     * Context. Bottom gravity, zero decor padding and a width equal to the display width make the
     * dialog span the bottom edge of the screen.
     */
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_download_map_layout, null);
        countryTitle = (TextView) view.findViewById(R.id.country_title);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        setContentView(view);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        tourView = view.findViewById(R.id.tour_view);
        tourView.setOnClickListener(this);
        navView = view.findViewById(R.id.nav_view);
        navView.setOnClickListener(this);
        cancelView = view.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(this);
        cancelText = (TextView) view.findViewById(R.id.cancel_text);
        buyView = view.findViewById(R.id.buy_view);
        viewMap = view.findViewById(R.id.view_map);
        updateView = view.findViewById(R.id.update_view);
        updateTextView = (TextView) view.findViewById(R.id.update_textview);
        deleteView = view.findViewById(R.id.delete_view);
        deleteView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        viewMap.setOnClickListener(this);

        pauseStartView = view.findViewById(R.id.pause_start_view);
        cancelDownloadView = view.findViewById(R.id.cancel_download_view);

        // Listeners are set on nine action rows only; the title, tips, flag, country title and
        // switchStorage views take no clicks.
        pauseStartView.setOnClickListener(this);
        cancelDownloadView.setOnClickListener(this);

        pauseStartTextView = (TextView) view.findViewById(R.id.pause_start_textview);
        downloadTipsView = (TextView) view.findViewById(R.id.download_tips_view);
        switchStorage = view.findViewById(R.id.switch_storage);
        countryFlag = (ImageView) view.findViewById(R.id.country_flag) ;
    }

    /**
     * The same views are reused between calls, so any row this method does not set keeps the
     * visibility it had from the layout or from an earlier call.
     */
    public void showDownloadedDialog(DownloadInfo downloadInfo, DelDialogCallback delCallback) {
        this.delCallback = delCallback;
        titleTv.setText(downloadInfo.getCityItemInfo().getTitle());
        downloadTipsView.setVisibility(View.GONE);
        // For a TTS id, delete is the only map action shown. The country title, flag and view-map
        // row are not touched in this branch.
        if (DownloadMapUtils.isTTSId(downloadInfo.getMapId())){
            updateView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            tourView.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);

        }else {
            // The concatenation turns the title into a String before the comparison. For example,
            // a country name that differs from the city title shows the country line, while an
            // entry whose title equals its country name hides it.
            boolean isSame = downloadInfo.getCountryName().equals("" + downloadInfo.getCityItemInfo().getTitle());
            if (!isSame) {
                countryTitle.setVisibility(View.VISIBLE);
                countryTitle.setText(downloadInfo.getCountryName());
            } else {
                countryTitle.setVisibility(View.GONE);
            }

            if (countryFlag != null && downloadInfo != null ) {
                DownloadMapUtils.addCountryIcon(mContext,countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo));
            }
            // While the map id is queued, tour and navigation are hidden and the cancel row is
            // shown. The queued copy's isUpdatingMap() picks the update or download wording and
            // also hides the update row.
            if (DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getMapId())) {
                DownloadInfo downloadInfo2 = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getMapId());
                if (downloadInfo2.isUpdatingMap()){
                    updateView.setVisibility(View.GONE);
                    cancelText.setText(mContext.getString(R.string.sCancelUpdate));
                } else {
                    cancelText.setText(mContext.getString(R.string.sCancelDownload));
                }
                pauseStartView.setVisibility(View.VISIBLE);
                // Only states 1 and 3 get a pause row. Any other state hides it, which leaves
                // cancel as the only queue action.
                switch (downloadInfo2.getDownloadState()) {
                    case 1:
                    case 3:
                        if (downloadInfo2.isUpdatingMap()){
                            pauseStartTextView.setText(mContext.getString(R.string.sPauseUpdate));
                        } else {
                            pauseStartTextView.setText(mContext.getString(R.string.sPauseDownload));
                        }
                        break;
                    default:
                        pauseStartView.setVisibility(View.GONE);
                        break;
                }

                cancelDownloadView.setVisibility(View.VISIBLE);

                tourView.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);

            } else {
                // The update row is only made visible here; if the entry is the new version, the
                // row keeps its prior visibility.
                if (!downloadInfo.isNewVersion()){
                    updateView.setVisibility(View.VISIBLE);
                }
                deleteView.setVisibility(View.VISIBLE);
                buyView.setVisibility(View.VISIBLE);
            }
            viewMap.setVisibility(View.VISIBLE);
        }
        show();

    }

    /**
     * Follows the same structure as showDownloadedDialog. Here the view-map row is always hidden,
     * and the pause label always uses the download wording regardless of isUpdatingMap().
     */
    public void showDownloadingDialog(DownloadInfo downloadInfo, DelDialogCallback delCallback) {
        this.delCallback = delCallback;
        titleTv.setText(downloadInfo.getCityItemInfo().getTitle());
        downloadTipsView.setVisibility(View.GONE);
        viewMap.setVisibility(View.GONE);
        if (DownloadMapUtils.isTTSId(downloadInfo.getMapId())){
            updateView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            tourView.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
        }else {
            if (countryFlag != null && downloadInfo != null ) {
                DownloadMapUtils.addCountryIcon(mContext,countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo));
            }
            deleteView.setVisibility(View.VISIBLE);
            // Map id 9999 hides the flag set just above and skips the country-title check.
            // Otherwise the country line is shown only when its name differs from the title, and
            // it is never hidden here.
            if (downloadInfo.getMapId()==9999){
                countryFlag.setVisibility(View.GONE);
            }else if( !downloadInfo.getCountryName().equals("" + downloadInfo.getCityItemInfo().getTitle())){
                countryTitle.setVisibility(View.VISIBLE);
                countryTitle.setText(downloadInfo.getCountryName());
            }

            if (DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getMapId())) {
                DownloadInfo downloadInfo2 = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getMapId());
                pauseStartView.setVisibility(View.VISIBLE);
                switch (downloadInfo2.getDownloadState()) {
                    case 1:
                    case 3:
                        pauseStartTextView.setText(mContext.getString(R.string.sPauseDownload));
                        break;
                    default:
                        pauseStartView.setVisibility(View.GONE);
                        break;
                }

                tourView.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);

            }

        }
        show();
    }

    /**
     * Does not dismiss the dialog. The callback gets the clicked row's resource id, for example
     * R.id.delete_view, and must close the dialog itself if needed.
     */
    @Override
    public void onClick(View view) {
        if (delCallback != null) {
            delCallback.onClickBack(view.getId());
        }
    }

    public interface DelDialogCallback {
        void onClickBack(int id);
    }
}
