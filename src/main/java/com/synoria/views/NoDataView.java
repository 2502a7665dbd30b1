/*
 * Displays a fixed no-data message inflated from no_data_layout, and exposes its text view so a
 * caller can change the message.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class NoDataView extends LinearLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    private TextView tipTextView;
    public NoDataView(Context context) {
        super(context);
        mContext=context;
        initView();
    }
    public NoDataView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        mContext=context;
        initView();
    }

    /**
     * Returns the text view of the most recently inflated copy, since initView replaces this field
     * on each call.
     */
    public TextView getTipTextView() {
        return tipTextView;
    }

    public NoDataView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context,attributeSet,defStyleAttr);
        mContext=context;
        initView();
    }
    /**
     * Each call inflates and adds another copy of the layout. Each constructor
     * calls it once.
     */
    public void initView(){
        mInflater=LayoutInflater.from(mContext);
        View mView=mInflater.inflate(R.layout.no_data_layout,null,false);
        // Marks the inflated content as not clickable, so it does not consume taps itself.
        mView.setClickable(false);
        tipTextView=(TextView) mView.findViewById(com.login.R.id.first_tooltip_tv);
        // The default message; callers can replace it through getTipTextView.
        tipTextView.setText(mContext.getString(com.login.R.string.sNoMoreData));
        addView(mView);
    }
}
