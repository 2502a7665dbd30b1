/*
 * Shows a filter bar with a sort entry, a city-switch entry and a show-two icon, and hosts a
 * drop-down popup that lists three sort options. Tapping the sort entry opens or closes the popup,
 * which is built lazily and reused. The list reports a position 0 to 2 through clickSortCallback;
 * that handler stores the position, closes the popup and forwards the matching
 * NearbyRecommendFilterView sort code to the outside ClickCallBack. setCurrSortPos converts codes
 * back into positions, so both directions must keep the popularity, rank, nearby order. The city
 * entry starts SwitchCityActivity, and the icon toggles a show-two flag reported through
 * ClickShowTwoCallBack.
 */
package com.synoria.views.MapResultView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.SwitchCityActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SingleChoiceAdapter;
import com.synoria.utils.Tools;
import com.login.R;

public class RecommendFilterView extends RelativeLayout implements View.OnClickListener {

    private View view;
    /**
     * Labels for list positions 0, 1 and 2; this order must match getSortType and setCurrSortPos.
     */
    private int[] nameResId = {R.string.sPopularity, R.string.sRank, R.string.sNearby};
    SingleChoiceAdapter mAdapter;
    ImageView sortImg;
    TextView sortTv;
    TextView switchCityTv;
    public interface ClickShowTwoCallBack{
      void   showTwo(boolean showTwo);
    };
    /**
     * Starts false here, unlike the nearby view, so the first icon tap reports true.
     */
    boolean showTwoClum = false;
    ImageView switchCityImg;
    View divideView;
    ImageView iv_switch;
    FilterPopupWindow mPopupWindow;
    /**
     * List position (0 to 2) of the current sort, not a sort code; 0 selects popularity by
     * default.
     */
    private int currSortPos = 0;
    private ClickCallBack mClickSortCallback;
    private ClickShowTwoCallBack clickShowTwoCallBack;
    private Context mContext;

    public RecommendFilterView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RecommendFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public RecommendFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }


    /**
     * Drawable mapping is the reverse of NearbyRecommendFilterView: true shows caidan and false
     * shows iconset0194.
     */
    public void setShowTwoBg(boolean showTwo){
        if(showTwo){
            iv_switch.setImageDrawable(mContext.getDrawable(R.drawable.caidan));
        }else{
            iv_switch.setImageDrawable(mContext.getDrawable(R.drawable.iconset0194));
        }
    }

    /**
     * Controls only whether the icon is visible; showTwoClum and the drawable are left as they
     * are.
     */
    public void setShowTwo(boolean showTwo){
        if(showTwo){
            iv_switch.setVisibility(VISIBLE);
        }else{
            iv_switch.setVisibility(GONE);
        }
    }

    public void initView(){
        // Added to this layout right after inflation; the views below are then looked up inside
        // it.
        this.view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.recommend_filter_layout,this,false);
        addView(view);
        view.findViewById(com.synoria.worldlist.R.id.sort_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.switch_city_layout).setOnClickListener(this);
        divideView = view.findViewById(com.synoria.worldlist.R.id.divide_view);
        sortTv = view.findViewById(R.id.sort_tv);
        iv_switch  = view.findViewById(com.synoria.worldlist.R.id.iv_switch);
        iv_switch.setOnClickListener(this);
        sortImg = view.findViewById(com.synoria.worldlist.R.id.sort_img);
        switchCityTv = view.findViewById(com.synoria.worldlist.R.id.switch_city_tv);
        switchCityImg = view.findViewById(com.synoria.worldlist.R.id.switch_city_img);
    }

    public final TextView getCityTv() {
        return switchCityTv;
    }

    /**
     * Converts a sort code into a list position, for example RANK (5) becomes 1; unknown codes
     * keep the previous position.
     */
    public void setCurrSortPos(int sortPos){
        switch (sortPos){
            case NearbyRecommendFilterView.POP:
                currSortPos = 0;
                break;
            case NearbyRecommendFilterView.RANK:
                currSortPos = 1;
                break;
            case NearbyRecommendFilterView.NEAR:
                currSortPos = 2;
                break;
            default:
                break;
        }
    }

    public void setClickSortCallback(ClickCallBack clickSortCallback) {
        mClickSortCallback = clickSortCallback;
    }

    @Override
    public void onClick(View v) {
        // Acts as a toggle: a showing popup is dismissed and the highlight cleared, otherwise the
        // entry is highlighted and the menu opened on currSortPos.
        if (v.getId() == com.synoria.worldlist.R.id.sort_layout) {
            switchCityImg.setSelected(false);
            switchCityTv.setSelected(false);
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                sortTv.setSelected(false);
                sortImg.setSelected(false);
                mPopupWindow.dismiss();
            } else {
                sortTv.setSelected(true);
                sortImg.setSelected(true);
                showMenu(currSortPos);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.switch_city_layout) {
            // Closes any open sort menu before leaving for the city picker so it does not stay on
            // screen.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            SwitchCityActivity.actionStart(mContext);
        }else if (v.getId() == com.synoria.worldlist.R.id.iv_switch) {
            // Same toggle as the nearby view: the flag flips, the drawable is set from the old
            // value, and listeners get the new flag.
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

    /**
     * The popup is built once, so pos only reaches the adapter on the first call; later calls
     * reuse the existing window and list.
     */
    private void showMenu(int pos) {
        sortTv.setSelected(true);
        sortImg.setSelected(true);
        if (mPopupWindow == null) {
            mPopupWindow = new FilterPopupWindow(pos);
        }
        // From Android N the height is limited to the space below the divider, for example 2000 px
        // screen height minus a bottom edge of 300 gives 1700 px; older versions keep the
        // MATCH_PARENT height set in FilterPopupWindow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            divideView.getGlobalVisibleRect(visibleFrame);
            int height = divideView.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            mPopupWindow.setHeight(height);
            mPopupWindow.showAsDropDown(divideView, -5, 0);
        } else {
            mPopupWindow.showAsDropDown(divideView, -5, 0);
        }
    }

    /**
     * Back consumes the key only while the popup is showing; otherwise normal handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();//隐藏菜单
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registering a key listener also closes any open sort menu.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();//隐藏菜单
        }
    }

    /**
     * Inner class, so it reads and writes the outer view's fields, including mAdapter and the sort
     * highlights.
     */
    class FilterPopupWindow extends PopupWindow {
        View maskView;
        FilterPopupWindow(int pos) {
            View contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_sort_layout, null);
            // The adapter gets the outer clickSortCallback, so a row tap goes through that handler
            // rather than straight to mClickSortCallback.
            mAdapter = new SingleChoiceAdapter(mContext, nameResId, pos, clickSortCallback);
            maskView = contentView.findViewById(com.synoria.worldlist.R.id.maskView);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ListView filterListView = contentView.findViewById(com.synoria.worldlist.R.id.filter_list_view);
            filterListView.setAdapter(mAdapter);
            setContentView(contentView);
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the popup receive the back key and dismiss itself.
            setFocusable(true);//设置true可以响应返回键
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            update();
            // Returns false, so the back key event keeps propagating after dismiss.
            maskView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                            dismiss();
                        }
                    }
                    return false;
                }
            });
            // Runs on every dismissal path (mask tap, back key, row selection, sort toggle),
            // clearing the sort highlight in one place.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortImg.setSelected(false);
                    sortTv.setSelected(false);
                }
            });
        }
    }

    /**
     * Receives list positions from the adapter; picking row 2 stores currSortPos 2, closes the
     * menu and sends NEAR (6).
     */
    private ClickCallBack clickSortCallback = new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            currSortPos = pos;
            mPopupWindow.dismiss();
            if (mClickSortCallback != null) mClickSortCallback.onCallBack(getSortType(pos));
        }
    };

    /**
     * Positions outside 0 to 2 fall back to POP.
     */
    private int getSortType(int sortPos) {
        if (sortPos == 0) return NearbyRecommendFilterView.POP;
        if (sortPos == 1) return NearbyRecommendFilterView.RANK;
        if (sortPos == 2) return NearbyRecommendFilterView.NEAR;
        return NearbyRecommendFilterView.POP;
    }

    public void setShowTwoListener(ClickShowTwoCallBack showTwoCallBack){
        this.clickShowTwoCallBack =  showTwoCallBack ;
    }

}
