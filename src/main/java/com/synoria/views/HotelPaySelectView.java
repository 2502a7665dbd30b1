/*
 * Offers a two-way choice between paying now and paying later. Tapping either TextView sets
 * bPayNow, swaps the selected state, text colours and the check-mark prefix between the two, then
 * reports the choice to an optional listener. setPayStatus goes through the same path by
 * simulating a click, so code-driven and user changes both reach the listener. Pay now starts
 * selected, with its check mark set in initView.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.worldlist.R;

/**
 * Hotel Pay Mode Select
 *
 */
public class HotelPaySelectView extends LinearLayout implements View.OnClickListener{

    private OnHotelPayModeChangeListener onHotelPayModeChangeListener;
    private View view;
    private TextView payNowView,payLaterView;
    private Context context;
    /**
     * Starts true to match the pay-now selection set up in initView.
     */
    private boolean bPayNow = true;

    public HotelPaySelectView(Context context) {
        super(context);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * performClick runs onClick, so the listener is notified even when the mode is already the
     * requested one.
     */
    public void setPayStatus(boolean bPayNow){
        this.bPayNow = bPayNow;
        if(!bPayNow)
            payLaterView.performClick();
        else
            payNowView.performClick();
    }
    private void initView(Context context){
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_pay_now,null);
        payNowView = (TextView)view.findViewById(R.id.textview_pay_now);
        payNowView.setText("√ "+context.getString(com.login.R.string.sPayNow));
        payLaterView = (TextView)view.findViewById(R.id.textview_pay_later);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view,layoutParams);
        payNowView.setOnClickListener(this);
        payLaterView.setOnClickListener(this);

        payNowView.setSelected(true);
        payLaterView.setSelected(false);
    }


    @Override
    public void onClick(View view) {

        // The context must be an Activity because of this cast. The theme supplies the colour for
        // the unselected option, falling back to black. The TypedArray is recycled at the end of
        // this method.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
        int id = view.getId();
        if (id == R.id.textview_pay_later) {
            bPayNow = false;
            payNowView.setSelected(false);
            payLaterView.setSelected(true);
            // Only the chosen option carries the "√ " prefix; the other gets its plain string
            // resource back.
            payLaterView.setText("√ "+ context.getString(com.login.R.string.sPayLater));
            payNowView.setText(com.login.R.string.sPayNow);
            payNowView.setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            payLaterView.setTextColor(context.getResources().getColor(com.login.R.color.white));
        } else if (id == R.id.textview_pay_now) {
            bPayNow = true;
            payLaterView.setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            payNowView.setTextColor(context.getResources().getColor(com.login.R.color.white));
            payNowView.setText("√ "+context.getString(com.login.R.string.sPayNow));
            payLaterView.setText(com.login.R.string.sPayLater);
            payNowView.setSelected(true);
            payLaterView.setSelected(false);
        }
        // Reached on every click of either option, including a repeat click on the one already
        // selected.
        if(onHotelPayModeChangeListener != null){
            onHotelPayModeChangeListener.payModeChange(bPayNow);
        }
        typedArray.recycle();
    }

    /**
     * Set listener
     */
    public void setOnHotelPayModeChangeListener(OnHotelPayModeChangeListener listener){
        this.onHotelPayModeChangeListener = listener;
    }


    /**
     * Receives true for pay now and false for pay later.
     */
    public interface OnHotelPayModeChangeListener{
        void payModeChange(boolean bPayNow);
    }
}
