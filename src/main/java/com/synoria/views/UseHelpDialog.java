/*
 * Shows help pages in a ViewFlipper as a full-screen dialog that the user cannot cancel.
 * Constructing it inflates the content, sizes it to the display, shows it at once and records in
 * SettingUtil that the help page was opened. Both arrow buttons advance the flipper, and only
 * help_click closes it.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.synoria.utils.SettingUtil;
import com.login.R;

public class UseHelpDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ViewFlipper viewFlipper;

    public UseHelpDialog(Context context) {
        super(context, R.style.cus_translucent_dialog_style);
        // Back and outside taps do not close it; dismissal happens only through help_click.
        this.setCancelable(false);
        mContext = context;
        initView(context);
    }

    /**
     * The context is cast to Activity to read display metrics, so a non-Activity context fails
     * here. show() is called from the constructor, and the opened flag is saved at show time
     * rather than on dismissal.
     */
    private void initView(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.view_use_help, null);
        viewFlipper = (ViewFlipper) contentView.findViewById(com.synoria.worldlist.R.id.view_flipper);
        contentView.findViewById(com.synoria.worldlist.R.id.help_down).setOnClickListener(this);
        contentView.findViewById(com.synoria.worldlist.R.id.help_up).setOnClickListener(this);
        contentView.findViewById(com.synoria.worldlist.R.id.help_click).setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        addContentView(contentView, new ViewGroup.LayoutParams(widthPixels, heightPixels));
        show();
        SettingUtil.getInstance().setIsOpenHelpPage(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.help_down || id == com.synoria.worldlist.R.id.help_up) {
            // Both buttons move forward. showNext wraps from the last page back to the first.
            viewFlipper.showNext();
        } else if (id == com.synoria.worldlist.R.id.help_click) {
            this.dismiss();
        }

    }
}
