/*
 * Holds the top block of the main page: each constructor inflates common_top_view once and adds it
 * to fill this LinearLayout. BookingTripMainView creates it with the context-only constructor,
 * sets its MainPageClickBack and forwards top photo calls to it.
 */
package com.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.callback.MainPageClickBack;
import com.common.utils.R;

public class BookingTripTopView extends LinearLayout implements View.OnClickListener{

    private Context mContext;

    private LayoutInflater mInflater;

    private MainPageClickBack clickBack;

    private FrameLayout fl_top_map;

    public BookingTripTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookingTripTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BookingTripTopView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Inflating with a null parent drops the layout root's own parameters, so match-parent
        // parameters are set explicitly before the view is added.
        View mainView = mInflater.inflate(R.layout.common_top_view, null);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mainView);
    }
    public void setClickBack(MainPageClickBack clickBack) {
        this.clickBack = clickBack;
    }

    public void setDefaultPhoto(int resId) {

    }

    public void setTopPhoto(String url, int type) {

    }
    @Override
    public void onClick(View view) {
    }
}
