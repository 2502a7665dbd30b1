/*
 * Shows a grid of nearby-recommendation labels for one of four numeric categories and, on a tap,
 * opens the map screen with a bundle that describes that category. The constructor inflates the
 * layout once. initData then fills the shared data list from string resources according to type,
 * builds a fresh adapter and click listener, and hides the whole view when the type has no
 * entries. At tap time the listener reads the same list and picks the target category by comparing
 * the tapped label with each resource string, so the labels in the switch and in the listener must
 * stay in step. setType re-runs the fill for another category.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.MapActivity;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 周边推荐视图
 * 种类共4类，针对不同类型进行不同数据配置
 */
public class NearRecommendView extends LinearLayout {

    /**
     * Used to inflate the layout and to resolve label strings, both when the list is filled and
     * when a row is tapped.
     */
    private Context mContext;
    //category：3001-景点点 3002-酒店 3003-美食 3005-购物
    private int type;
    /**
     * initData fills this list in place, and the adapter and the click listener both read it, so
     * refilling it in setType changes what each grid position refers to.
     */
    private List<String> data=new LinkedList<>();
    private NoScrollGridView gridview;
    private LayoutInflater mInflater;
    private View view;
    /**
     * Guard so that initView adds the inflated layout only once per instance.
     */
    private boolean isInitView;
    private HotMapAdapter hotMapAdapter;
    private boolean canScroll=true;

    /**
     * Passed through unchanged in the bundle as "showBrand"; the two-argument constructor leaves
     * it true.
     */
    private boolean showBrand=true;
    public NearRecommendView(Context context,int type) {
        super(context);
        mContext=context;
        this.type=type;
        // initView must run before initData, because initData sets an adapter on the grid that
        // initView looks up.
        initView();
        initData();
        Log.i("NearRecommendView",""+type);
    }


    public NearRecommendView(Context context, int type,boolean showBrand) {
        super(context);
        mContext=context;
        this.type=type;
        this.showBrand=showBrand;
        initView();
        initData();
        Log.i("NearRecommendView",""+type);
    }
    private RecyclerView recy_near;
    private View view_bottom;

    private View view_head;

    private void initView() {
        if (isInitView) {
            return;
        }
        isInitView = true;
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout root's layout_ attributes are not applied, and
        // addView gives it default LinearLayout parameters.
        view = mInflater.inflate(R.layout.near_recomment_layout, null);
        gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        view_head=view.findViewById(R.id.view_head);
        view_bottom=view.findViewById(R.id.view_bottom);
        addView(view);
    }
    /**
     * Refills the existing list and replaces the adapter and listener; a type other than 3001,
     * 3002, 3003 or 3005 leaves the list empty and the view GONE.
     */
    public void setType(int type){
        this.type=type;
        initData();
    }

    /**
     * 配置列表适配器数据
     */
    private void initData() {
        if(data!=null){
            data.clear();
        }
        // Each case adds its labels in display order, and a label's grid position becomes showPos
        // in the bundle; for example, with 3001 the park label is at position 3.
        switch (type) {
            case 3001:
                // 景点
                //景点周边数据
                data.add(mContext.getString(com.login.R.string.sAttraction));
                data.add(mContext.getString(com.login.R.string.sViatorTodo));
                data.add(mContext.getString(com.login.R.string.sNightEvent));
                data.add(mContext.getString(com.login.R.string.sPark));
                data.add(mContext.getString(com.login.R.string.sEntertainment));
                data.add(mContext.getString(com.login.R.string.sSport));
                break;
            case 3002:
                // 酒店
                //酒店周边数据
                data.add(mContext.getString(com.login.R.string.sHotelNearby));
                data.add(mContext.getString(com.login.R.string.sApartment));
                break;
            case 3003:
                // 餐厅
                //餐厅周边数据
                data.add(mContext.getString(com.login.R.string.sRestaurant));
                data.add(mContext.getString(com.login.R.string.sSnackBar));
                data.add(mContext.getString(com.login.R.string.sBrunch));
                data.add(mContext.getString(com.login.R.string.sNightBars));
                break;
            case 3005:
                // 购物
                //购物周边数据
                data.add(mContext.getString(com.login.R.string.sShoppingMall));
                data.add(mContext.getString(com.login.R.string.sCosmetics));
                data.add(mContext.getString(com.login.R.string.sClothesAndWear));
                data.add(mContext.getString(com.login.R.string.sOutletStores));
                break;
            default:
                break;

        }


        // Every fill builds a new adapter and listener that replace the previous ones, rather than
        // notifying the old adapter.
        if (data.size() > 0) {
            setVisibility(VISIBLE);

            hotMapAdapter = new HotMapAdapter(mContext, R.layout.item_switch_city_top, data);
            gridview.setAdapter(hotMapAdapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView adp, View view, int position, long id) {
                    // position indexes the current contents of data, the same list the adapter
                    // shows.
                    String cmd = data.get(position);
                    if (TextUtils.isEmpty(cmd)) {
                        return;
                    }
                    // indexOf returns the first match, so this equals position unless the same
                    // label string appears twice in the list.
                    int showPos=data.indexOf(cmd);
                    Bundle bundle = new Bundle();
                    /**通过位置标识跳转多地图至对应页面*/
                    bundle.putInt("showPos", showPos);
                    bundle.putBoolean("showBrand",showBrand);
                    bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());

                    // canScroll is true only when the application-wide currState is exactly 0; any
                    // other value passes false.
                    if (SynoriaApplication.currState==0){
                        bundle.putBoolean("canScroll",true);
                    }else{
                        bundle.putBoolean("canScroll",false);
                    }

                    /**根据点击内容，跳转至对应的周边推荐界面*/
                    //category：3001-景点点 3002-酒店 3003-美食 3005-购物
                    //以下根据点击的字符串，从而确定需要跳转到的周边界面，数据变化时，以下跳转跟着进行操作
                    if(cmd.equals(mContext.getString(com.login.R.string.sHotelNearby))
                            ||cmd.equals(mContext.getString(com.login.R.string.sApartment))){
                        //酒店周边
                        bundle.putInt("category",com.login.R.string.s3002);
                        // "category" and "nameResId" carry the string resource id of the category
                        // name, while "Category" carries the numeric code, here 3002.
                        bundle.putInt("Category",3002);
                        bundle.putInt("nameResId",com.login.R.string.s3002);
                        bundle.putInt("sortType",6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);

                    }
                    else if(cmd.equals(mContext.getString(com.login.R.string.sRestaurant))
                            ||cmd.equals(mContext.getString(com.login.R.string.sSnackBar))
                            ||cmd.equals(mContext.getString(com.login.R.string.sBrunch))
                            ||cmd.equals(mContext.getString(com.login.R.string.sNightBars))){
                        //美食周边
                        bundle.putInt("category",com.login.R.string.s3003);
                        // Worked case: with type 3003, tapping the brunch label at position 2
                        // sends showPos 2, Category 3003 and sortType 6.
                        bundle.putInt("Category",3003);
                        bundle.putInt("nameResId",com.login.R.string.s3003);
                        bundle.putInt("sortType",6);

                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);

                    }
                    else if(cmd.equals(mContext.getString(com.login.R.string.sAttraction))
                            ||cmd.equals(mContext.getString(com.login.R.string.sViatorTodo))
                            ||cmd.equals(mContext.getString(com.login.R.string.sNightEvent))
                            ||cmd.equals(mContext.getString(com.login.R.string.sPark))
                            ||cmd.equals(mContext.getString(com.login.R.string.sEntertainment))
                            ||cmd.equals(mContext.getString(com.login.R.string.sSport))){
                        //景点周边
                        bundle.putInt("category",com.login.R.string.s3001);
                        bundle.putInt("Category",3001);
                        bundle.putInt("nameResId",com.login.R.string.s3001);
                        // Attractions are the only group that passes sortType 0; hotels,
                        // restaurants and shopping pass 6.
                        bundle.putInt("sortType",0);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);

                    }
                    else if(cmd.equals(mContext.getString(com.login.R.string.sShoppingMall))
                            ||cmd.equals(mContext.getString(com.login.R.string.sCosmetics))
                            ||cmd.equals(mContext.getString(com.login.R.string.sClothesAndWear))
                            ||cmd.equals(mContext.getString(com.login.R.string.sOutletStores))){
                        //购物周边
                        bundle.putInt("category",com.login.R.string.s3005);
                        bundle.putInt("Category",3005);
                        bundle.putInt("nameResId",com.login.R.string.s3005);
                        bundle.putInt("sortType",6);
                        // A label that matches none of the four groups falls through every branch,
                        // and the tap opens nothing, so a label added to the switch also needs an
                        // entry in one of these conditions.
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);

                    }
                }
            });
        } else {
            // A type with no labels collapses the view, so it takes no space in its parent.
            setVisibility(GONE);
        }

    }

    /**
     * 是否显示底部横线（不同界面需求不同，故需要底部添加界面需调用此方法设置）
     * @param show
     * true 显示横线
     * false 不显示横线
     */
    public void setBottomShow(boolean show){
        if(show){
            view_bottom.setVisibility(View.VISIBLE);
        }else{
            view_bottom.setVisibility(View.GONE);
        }

    }

    private class HotMapAdapter extends ArrayAdapter<String> {

        /**
         * The row layout passed here reaches only ArrayAdapter; getView below inflates
         * near_recommend_item itself, and that is the layout the grid shows.
         */
        public HotMapAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }


        @Override
        public @NonNull
        View getView(int position, @Nullable View v, @NonNull ViewGroup parent) {

            String content = getItem(position);
            View view = v;

            // A row recycled by the grid is reused as is; only its text is replaced.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.near_recommend_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.tv_near)).setText(content);


            return view;
        }

    }

}
