/*
 * Shows a bar with three mutually exclusive sort labels (popularity, rank, nearby) and a switch
 * icon that flips a show-two flag. A tap on a label highlights only that label and reports its
 * sort code (POP, RANK or NEAR) to the ClickCallBack set through setClickSortCallback. A tap on
 * the icon flips showTwoClum, swaps the icon drawable and reports the new flag to the
 * ClickShowTwoCallBack. setCurrSortPos and setShowTwo update the same state from outside without
 * firing either callback. Each listener is null-checked, so taps before registration only change
 * the visuals.
 */
package com.synoria.views.MapResultView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.login.R;

public class NearbyRecommendFilterView extends RelativeLayout implements View.OnClickListener {

    private View view;
    /**
     * Sort codes sent to the sort callback and accepted by setCurrSortPos; RecommendFilterView
     * maps its list positions 0, 1 and 2 onto these same three values.
     */
    public static final  int POP  = 0;
    public static final int RANK = 5;
    public static final int NEAR = 6;
    /**
     * Tracks the show-two state that the switch icon toggles; initView sets it to true again after
     * inflation.
     */
    boolean showTwoClum = true;
    private ClickCallBack mClickSortCallback;
    public interface ClickShowTwoCallBack {
        void showTwo(boolean showTwo);
    }
    TextView tvPopularity ;
    TextView tvRank ;
    TextView tvNearby ;
    ImageView iv_switch;

    private ClickShowTwoCallBack clickShowTwoCallBack;
    private Context mContext;

    public NearbyRecommendFilterView(Context context) {
        super(context);
        // mContext must be assigned before initView, because initView inflates through it and
        // setShowTwoBg later reads drawables from it.
        this.mContext = context;
        initView();
    }

    public NearbyRecommendFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public NearbyRecommendFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }


    /**
     * Only swaps the icon drawable: true shows iconset0194 and false shows caidan; neither the
     * flag nor any callback is touched.
     */
    public void setShowTwoBg(boolean showTwo){
        if(showTwo){
            iv_switch.setImageDrawable(mContext.getDrawable(R.drawable.iconset0194));
        }else{
            iv_switch.setImageDrawable(mContext.getDrawable(R.drawable.caidan));
        }
    }

    /**
     * Mirrors the highlight of a label tap without calling the sort callback; a value other than
     * 0, 5 or 6 leaves all three labels unchanged.
     */
    public void setCurrSortPos(int sortPos){
        switch (sortPos){
            case POP:
                tvPopularity.setSelected(true);
                tvRank.setSelected(false);
                tvNearby.setSelected(false);
                break;
            case RANK:
                tvPopularity.setSelected(false);
                tvRank.setSelected(true);
                tvNearby.setSelected(false);
                break;
            case NEAR:
                tvPopularity.setSelected(false);
                tvRank.setSelected(false);
                tvNearby.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the flag and passes the same value to setShowTwoBg.
     */
    public void setShowTwo(boolean showTwo){
        this.showTwoClum = showTwo;
        setShowTwoBg(showTwo);
    }

    public void initView(){
        // Inflated with attachToRoot false and added at the end of the method, so the child views
        // are found and wired while the layout is still detached.
        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.nearby_recommend_filter_view,this,false);
        tvPopularity = view.findViewById(com.synoria.worldlist.R.id.tv_popularity);
        tvRank  = view.findViewById(com.synoria.worldlist.R.id.tv_rank);
        tvNearby  = view.findViewById(com.synoria.worldlist.R.id.tv_nearby);
        iv_switch  = view.findViewById(com.synoria.worldlist.R.id.iv_switch);
        iv_switch.setVisibility(VISIBLE);
        showTwoClum = true;
        tvPopularity.setOnClickListener(this);
        tvRank.setOnClickListener(this);
        tvNearby.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        addView(view);
    }

    public void setClickSortCallback(ClickCallBack clickSortCallback) {
        mClickSortCallback = clickSortCallback;
    }

    /**
     * Dispatches on the tapped view's id; each label branch clears the other two labels so that
     * exactly one stays selected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.synoria.worldlist.R.id.tv_popularity) {
            tvPopularity.setSelected(true);
            tvRank.setSelected(false);
            tvNearby.setSelected(false);
            if (mClickSortCallback != null) mClickSortCallback.onCallBack(POP);
        }else if (v.getId() == com.synoria.worldlist.R.id.tv_rank) {
            tvPopularity.setSelected(false);
            tvRank.setSelected(true);
            tvNearby.setSelected(false);
            if (mClickSortCallback != null) mClickSortCallback.onCallBack(RANK);
        }else if (v.getId() == com.synoria.worldlist.R.id.tv_nearby) {
            tvPopularity.setSelected(false);
            tvRank.setSelected(false);
            tvNearby.setSelected(true);
            if (mClickSortCallback != null) mClickSortCallback.onCallBack(NEAR);
        }else if (v.getId() == com.synoria.worldlist.R.id.iv_switch) {
            // Toggles the flag: when it was true it becomes false, the icon gets
            // setShowTwoBg(true) and listeners receive false; the other branch does the reverse.
            if(showTwoClum){
                showTwoClum = false;
                setShowTwoBg(true);
                if(this.clickShowTwoCallBack != null){
                    this.clickShowTwoCallBack.showTwo(false);
                }
            }else{
                showTwoClum = true;
                setShowTwoBg(false);
                if(this.clickShowTwoCallBack != null){
                    this.clickShowTwoCallBack.showTwo(true);
                }
            }

        }
    }

    public void setShowTwoListener(ClickShowTwoCallBack showTwoCallBack){
        this.clickShowTwoCallBack =  showTwoCallBack ;
    }
}
