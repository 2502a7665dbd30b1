/*
 * Builds a white footer row around the inflated item_common_bottom layout, whose tv_bottom_more
 * text view is its only click target. Every constructor runs initView, so the text view exists
 * before setFootText or a click can reach it. A click on it passes the view and its id to the
 * FootViewClickListener, which comes from the two-argument constructor or from
 * setFootViewClickListener.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.login.R;

/**
 * 底部加载条
 */
public class LoadMoreFootView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TextView tv_bottom_more;
    private HeardAndFootWrapper.FootViewClickListener footViewClickListener;
    public LoadMoreFootView(Context context, HeardAndFootWrapper.FootViewClickListener footViewClickListener) {
        super(context);
        this.mContext = context;
        this.footViewClickListener = footViewClickListener;
        initView();
    }

    public LoadMoreFootView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public LoadMoreFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public void setFootViewClickListener(HeardAndFootWrapper.FootViewClickListener onClickTextListener) {
        this.footViewClickListener = onClickTextListener;
    }

    public void setFootText(int stringResId){
        tv_bottom_more.setText(stringResId);
    }
    public void setFootText(CharSequence charSequence){
        tv_bottom_more.setText(charSequence);
    }


    private void initView() {
        setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // Inflating with attachToRoot false returns the layout's own root, which is then added
        // explicitly so its layout params come from this RelativeLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_common_bottom, this, false);
        tv_bottom_more = view.findViewById(R.id.tv_bottom_more);
        tv_bottom_more.setOnClickListener(this);
        addView(view);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, a click is silently ignored.
        if(null != footViewClickListener){
            footViewClickListener.onClickFootView(v,id);
        }
    }
}
