/*
 * Loads up to three recommended cuisine brands and shows their names in a three-column grid, with
 * a "more" row that opens BrandActivity. Loading starts in the constructor and again in setType:
 * initFoodData posts to CommonApplication.zorroHandler, which gets brands either from local data
 * through CTopWnd or from an online search through OnlineMapLogic. Both paths store an array in
 * brandInfos and call dealData, which trims it to three and sends the list to mHandler;
 * handleMessage then refills the shared data list, builds a new adapter and wires item clicks. The
 * view stays GONE until a non-empty list arrives.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.BrandActivity;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.BrandBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FoodRecommendView extends LinearLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private NoScrollGridView gridview;
    private HotMapAdapter hotMapAdapter;
    private boolean isInitView;
    /**
     * Last non-empty trimmed list; dealData sends it again when a load gives no brands.
     */
    private List<BrandInfoBean> dataList;
    /**
     * Only used as the poiType extra of the "more" intent; the brand lookups below use fixed
     * values.
     */
    private int type;
    private LinearLayout ll_more;
    private RecyclerView recy_near;
    private View view;
    private BrandInfoBean[] brandInfos;
    private int countryId;
    private List<String> data = new LinkedList<>();

    public FoodRecommendView(Context context, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        initView();
        initData();
    }


    private void initView() {
        // Guard so the layout is inflated and added only once per instance.
        if (isInitView)
            return;
        isInitView = true;
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.brand_recomment_layout, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(mContext.getString(com.login.R.string.sRecommendedCuisine));
        gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        gridview.setNumColumns(3);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                        Intent intent = new Intent(mContext, BrandActivity.class);
                intent.putExtra("poiType", type);
                intent.putExtra("corresponding_index", false);
                intent.putExtra("position", 0);
                        mContext.startActivity(intent);

                }
        });

        addView(view);
        setVisibility(View.GONE);
    }

    /**
     * Changes only the "more" intent's type and reloads the same brands, since loading does not
     * read type.
     */
    public void setType(int type) {
        this.type = type;
        initData();
    }

    /**
     * The adapter keeps the names it shows until handleMessage clears data and fills it again.
     */
    private void initData() {
        initFoodData();

    }

    private void initFoodData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // No brand POI types from CTopWnd means nothing is loaded and the view keeps its
                // current state.
                if (CTopWnd.GetBrandPoiTypes() == null)
                    return;
                countryId = JniMethods.GetCountryIdByMapCenter();
                initTabDisplay();
            }
        });
    }

    private void initTabDisplay() {
        // Local brand data is read on zorroHandler by runnable; otherwise the online search for
        // this countryId is used.
        if (Tools.isBrandDataExist()) {
            CommonApplication.zorroHandler.post(runnable);
        } else {
            OnlineMapLogic.getInstance().asyncSearchBrandByCidPtype(countryId, 51, 1, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object object, boolean isCache) {
                    Debuglog.i("asyncSearchBrandByCidPtype", "=" + object);
                    Map baseObj = (Map) ((BasePoiSearcBean) object).getObj();
                    List<BrandBean> brandBeans = (List<BrandBean>) baseObj.get("lbrand");
                    List<BrandInfoBean> list = new ArrayList<>();
                    // Each online result becomes a BrandInfoBean: the three name fields go into a
                    // map, CommonTools.getOnlineBrandResult picks one for the request language,
                    // and the sponsor flag is derived from the sponsor id by
                    // Constant.isSponsorType.
                    for (int i = 0; i < brandBeans.size(); i++) {
                        BrandInfoBean brandInfo = new BrandInfoBean();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("nameCN", "" + Tools.GetWithoutPy(brandBeans.get(i).getNameCN()));
                        map.put("nameEN", "" + Tools.GetWithoutPy(brandBeans.get(i).getNameEN()));
                        map.put("namePY", "" + Tools.GetWithoutPy(brandBeans.get(i).getNameFR()));
                        brandInfo.m_sName = Tools.GetWithoutPy(CommonTools.getOnlineBrandResult(map, CommonTools.getRequestLanguage()));
                        brandInfo.m_nBrandId = brandBeans.get(i).getBrandId();
                        brandInfo.m_nPoiTypePicId = brandBeans.get(i).getPoiType();
                        brandInfo.m_nSponsorId = brandBeans.get(i).getSponsorID();
                        brandInfo.m_bSponsor = Constant.isSponsorType(brandInfo.m_nSponsorId);
                        list.add(brandInfo);
                    }
                    brandInfos = list.toArray(new BrandInfoBean[list.size()]);
                    dealData();
                }

                // A failed search changes nothing, so the grid keeps what it showed or stays
                // hidden.
                @Override
                public void onFailure(Exception ex, String strMsg) {

                }
            });
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            brandInfos = CTopWnd.GetBrandTypeByPoiType(3999);
            dealData();
        }
    };

    private void dealData() {
        List<BrandInfoBean> list = dataList;
        BrandInfoBean[] infos = brandInfos;
        // Keeps the first min(length, 3) brands: five brands give the first three, two give both.
        // Null or empty input reuses dataList, which is null before any success, and handleMessage
        // drops a null list.
        if (infos != null && infos.length > 0) {
            if (infos.length < 3) {
                list = new LinkedList<>();
                if (infos.length == 1) {
                    list.add(infos[0]);
                } else {
                    list.add(infos[0]);
                    list.add(infos[1]);
                }
            } else {
                list = new LinkedList<>();
                list.add(infos[0]);
                list.add(infos[1]);
                list.add(infos[2]);
            }
            dataList = list;
        }
        // mHandler was created on the constructing thread's looper, so the grid is updated there
        // rather than on the thread running dealData.
        mHandler.sendMessage(mHandler.obtainMessage(0, list));

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final List<BrandInfoBean> shown = (List<BrandInfoBean>) msg.obj;
            if (shown == null) {
                return;
            }
            if (shown.size() > 0) {
                setVisibility(View.VISIBLE);
                // data is the adapter's backing list, so it is cleared and refilled before a new
                // adapter is set on the grid.
                data.clear();
                for (int i =0 ; i < shown.size(); i++) {
                    data.add(shown.get(i).m_sName);
                }
                hotMapAdapter = new HotMapAdapter(mContext, R.layout.item_switch_city_top, data);
                gridview.setAdapter(hotMapAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position indexes shown directly, because data was filled
                        // from shown in the same order.
                        BrandInfoBean bean = shown.get(position);
                        // Clicks always use POI type 3999, the same type runnable reads local
                        // brands with.
                        PoiFragmentLogic.getInstance().ClickBrandJump(mContext, 3999, bean.m_nSponsorId, bean.m_nBrandId, bean.m_sName);
                    }
                });

            } else {
                setVisibility(View.GONE);

            }
        }
    };

    /**
     * Shows brand names; getView inflates near_recommend_item itself instead of the layout passed
     * to the constructor, reusing convertView when the grid offers one.
     */
    private class HotMapAdapter extends ArrayAdapter<String> {

        public HotMapAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String str = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.near_recommend_item, parent, false);
            }
            TextView tv_near = (TextView) convertView.findViewById(R.id.tv_near);
            tv_near.setText(str);
            return convertView;
        }

    }
}
