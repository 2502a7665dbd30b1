/*
 * Shows up to four brands for a POI type in a grid, with a link to the full brand list, and stays
 * hidden until brands arrive. The constructor inflates the layout, hides the view and calls
 * initData. When show is true, initData posts a CTopWnd.GetBrandTypeByPoiType lookup to
 * CommonApplication.zorroHandler and stores the result in brands. An empty message to mHandler
 * then copies the first entries into data, binds a new HotMapAdapter and reveals the view. setType
 * repeats this cycle for another type.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.BrandActivity;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class NearBrandView extends LinearLayout {

    private Context mContext;
    private NoScrollGridView gridview;
    private LinearLayout ll_more;
    private LayoutInflater mInflater;
    private HotMapAdapter hotMapAdapter;
    private View view;
    private View view_bottom;
    private View view_head;
    /**
     * Shared list behind the grid. The item click listener reads from it by position, and
     * HotMapAdapter holds the same list.
     */
    private List<BrandInfoBean> data = new LinkedList<BrandInfoBean>();
    private int type;
    private BrandInfoBean[] brands;
    /**
     * When false, initData fetches nothing, so the view stays GONE.
     */
    private boolean show ;
    private RecyclerView recy_near;
    private GridLayoutManager layoutManager;
    private boolean isInitView;
    public NearBrandView(Context context, int type,boolean show) {
        super(context);
        this.mContext = context;
        this.type = type;
        this.show=show;
        initView();
        this.setVisibility(GONE);
        initData();
        Log.i("NearBrandView",""+type);
    }

    private void initView() {
        // Guards against inflating and adding the layout a second time.
        if (isInitView){
            return;
        }
        isInitView=true;
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.brand_recomment_layout, null);
        gridview= (NoScrollGridView) view.findViewById(R.id.gridview);
        view_head=view.findViewById(R.id.view_head);
        view_bottom=view.findViewById(R.id.view_bottom);
        ll_more= (LinearLayout) view.findViewById(R.id.ll_more);
        addView(view);
        // Opens BrandActivity for the current type, starting at position 0. type is read at click
        // time, so it follows setType.
        ll_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, BrandActivity.class);
                intent.putExtra("poiType",type);
                intent.putExtra("position",0);
                mContext.startActivity(intent);
            }
        });

    }
    private void initData()
        {
            if (show) {
                data.clear();
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // brands is written here and read in mHandler. The message carries no
                        // data; it only signals that the field is ready.
                        brands = CTopWnd.GetBrandTypeByPoiType(type);
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessage(msg);
                    }
                });
            }

    }
    /**
     * Hides the view until the new type's brands arrive; with show false it stays hidden.
     */
    public void setType(int type){
        this.type=type;
        setVisibility(GONE);
        initData();
    }
    //是否隐藏或显示底部View
    public void setBottomShow(boolean isShow){
            if (isShow){
                view_bottom.setVisibility(VISIBLE);
            }else {
                view_bottom.setVisibility(GONE);
            }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Null or empty results leave the view hidden. Otherwise at most the first four brands
            // are copied, so seven brands give four cells and two brands give two.
            if (brands != null && brands.length > 0) {
                NearBrandView.this.setVisibility(View.VISIBLE);
                data.clear();
                for (int i = 0; i <4; i++) {
                    if(i < brands.length)
                        data.add(brands[i]);
                }
                hotMapAdapter =new HotMapAdapter(mContext,data);
                gridview.setAdapter(hotMapAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes data, which matches the adapter's rows because both
                            // share that list.
                            BrandInfoBean brandInfo = data.get(position);
                            PoiFragmentLogic.getInstance().ClickBrandJump(mContext, type, brandInfo.m_nSponsorId, brandInfo.m_nBrandId,brandInfo.m_sName);
                    }
                });
            }
        }
    };

    private class HotMapAdapter extends BaseAdapter {
        private Context context;
        private List<BrandInfoBean>data;
        LayoutInflater mInflater;

        public HotMapAdapter(Context c,List<BrandInfoBean> data) {
            context = c;
            this.data=data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if(data == null)
                return 0;
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            if(data == null) return null;
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // getContext() here is the outer view's context. A recycled convertView is reused
                // as is, and only its text and image are rebound.
                view = LayoutInflater.from(getContext()).inflate(R.layout.near_brand_item, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_brand);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_brand);
            BrandInfoBean brandInfo = data.get(position);
            textView.setText(brandInfo.m_sName);
            int poiType = brandInfo.m_nPoiTypePicId;
            // A sponsor id that Constant.isSponsorType accepts replaces the picture id when
            // choosing the icon.
            if (Constant.isSponsorType(brandInfo.m_nSponsorId)){
                poiType = brandInfo.m_nSponsorId;
            }
            String iconUrl = Tools.getPoiTypeImgId2(poiType, 0);
            PoiLogic.getInstance().displayPoiBrandPic(mContext,iconUrl,null,imageView,true);
            return view;
        }
    }
}
