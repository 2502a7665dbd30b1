/*
 * Shows a titled grid of up to four top attractions near the current map position and turns a tap
 * on one into a map, route, search or event action. The constructor builds the layout, hides the
 * view and starts an HTTP request. Its callback parses the reply into the display list and into
 * the full TravelBookLinkBean array held by mTravelBookDetailBean, then messages mHandler.
 * mHandler makes the view visible, tells the ShowListener, and binds a HotMapAdapter over the same
 * list along with a click handler whose work runs on CommonApplication.zorroHandler. The more
 * button hands the same detail bean to the list screen, so it sees whatever array the last
 * successful reply stored.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.common.jnibean.TravelBookLinkBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built in code through the (Context, int) constructor; all visible content sits in the one
 * inflated child added by initView.
 */
public class NearPlayView extends LinearLayout {
    private TextView textView;
    private GridLayoutManager layoutManager;
    private NoScrollGridView gridview;
    private ShowListener showListener;
    private LinearLayout ll_more;

    private Jingqu[] jq;

    private LayoutInflater mInflater;
    /**
     * Display list for the grid, shared by reference with HotMapAdapter, so clearing it in
     * initData also empties the adapter's list.
     */
    private List<Jingqu> data=new LinkedList<>();
    private HotMapAdapter hotMapAdapter;
    private Context mContext;
    private int type;
    private View view_head;
    private View view_bottom;
    /**
     * Message code that the HTTP callback sends to mHandler once a reply has been parsed and
     * stored.
     */
    private final int INIT_SHOW_DATA = 2;
    private BitmapUtils bitmapUtils;
    /**
     * Set by the first initView call so a second call cannot inflate and add the layout again.
     */
    private boolean isInitView;
    /**
     * Holds the full parsed destination array; written by the HTTP callback, read by the grid
     * click handler and passed whole to TravelBookListActivity by the more button.
     */
    private TravelBookDetailBean mTravelBookDetailBean=new TravelBookDetailBean();

    private View view;
    private RecyclerView recy_near;

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }


    /**
     * A no-argument Handler binds to the Looper of the thread that creates the view, so showing
     * the grid runs there whatever thread delivers the HTTP callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == INIT_SHOW_DATA){
                // The listener hears showNotify(true) before the view becomes visible and before
                // the adapter is attached.
                if(showListener!=null)
                    showListener.showNotify(true);
                setVisibility(VISIBLE);
                // A new adapter is made on every INIT_SHOW_DATA message, and a new click listener
                // is set with it, replacing the previous pair.
                hotMapAdapter = new HotMapAdapter(mContext,data);
                gridview.setAdapter(hotMapAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A click is matched to the full destinations array by display name, not
                        // by index. The grid holds at most the first four entries, the array holds
                        // all of them. The loop stops at the first match, so only that entry runs
                        // its action.
                        final  String name = data.get(position).name;
                        // Only the display name is captured here; the array lookup and the chosen
                        // action run later on zorroHandler, reading whatever array the bean holds
                        // at that moment.
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Does nothing until a successful reply has stored a non-empty
                                // array.
                                if (mTravelBookDetailBean == null || mTravelBookDetailBean.m_5PopularDestinations == null || mTravelBookDetailBean.m_5PopularDestinations.length <= 0)
                                    return;
                                for (int i = 0; i < mTravelBookDetailBean.m_5PopularDestinations.length; i++) {
                                    TravelBookLinkBean travelBookLinkBean = mTravelBookDetailBean.m_5PopularDestinations[i];
                                    if (!name.equals(travelBookLinkBean.m_strName)) {
                                        continue;
                                    }
                                    // The action follows SynoriaApplication.currState. 0 and any
                                    // unlisted value open MapActivity on the place. 1 adds it as a
                                    // route point and closes. 2 hands it to SearchLogic. 10 posts
                                    // its point on EventBus and closes.
                                    switch (SynoriaApplication.currState){
                                        case 0:
                                        default:{
                                            if (ActivityUtils.isExist2Map()) {
                                                ActivityUtils.clearMap2Map();
                                            }
                                            List<InfoBarItem> infoBarItemList = new ArrayList<>();
                                            Intent intent = new Intent(mContext, MapActivity.class);

                                            // For an online entry the InfoBarItem is built from
                                            // the bean itself, and a detail lookup by its POI id
                                            // and coordinates fills in the static name and
                                            // address.
                                            if (travelBookLinkBean.isOnline) {
                                                InfoBarItem infoBarItem = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(travelBookLinkBean);
                                                POIDetailInfoBean poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoBarItem.m_nPoiId, travelBookLinkBean.m_fPtX, travelBookLinkBean.m_fPtY, 0, travelBookLinkBean.m_OrigPoitype, infoBarItem.m_nPoiId, 0);
                                                infoBarItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                                                infoBarItem.poiAddress = poiDetailInfoBean.m_strAddress;
                                                infoBarItemList.add(infoBarItem);

                                                intent.putExtra("InfoBarItem", infoBarItem);
                                            } else {
                                                TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(travelBookLinkBean.m_nItemId);
                                                POIDetailInfoBean poiDetailInfoBean = CTopWnd.GetPoiDetailById(tripPoiInfoBean.m_PoiId, travelBookLinkBean.m_fPtX, travelBookLinkBean.m_fPtY, 0, travelBookLinkBean.m_OrigPoitype, tripPoiInfoBean.m_PoiId, 0);
                                                InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                                                infoBarItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                                                infoBarItemList.add(infoBarItem);

                                                intent.putExtra("InfoBarItem", infoBarItem);
                                            }

                                            // MapActivity gets the item both on its own and as a
                                            // one-element list, with mode 1 and highlight 1.
                                            intent.setAction("search_result");
                                            intent.putExtra("InfoBarList", (Serializable) infoBarItemList);
                                            intent.putExtra("mode", 1);
                                            intent.putExtra("poiHighLight", 1);  //高亮
                                            mContext.startActivity(intent);
                                        }
                                        break;
                                        case 1:
                                            // x and y are copied as the bean holds them, while the
                                            // same point converted by MathLib.Mercat2LatLon
                                            // supplies the static latitude and longitude; the name
                                            // is used again as the static name.
                                            RouteBean routeBean = new RouteBean();
                                            routeBean.setX(travelBookLinkBean.m_fPtX);
                                            routeBean.setY(travelBookLinkBean.m_fPtY);
                                            routeBean.setName(travelBookLinkBean.m_strName);
                                            routeBean.setPoiId(travelBookLinkBean.m_nItemId);
                                            routeBean.setStaticName(travelBookLinkBean.m_strName);
                                            MPoint point = new MPoint();
                                            point.x = travelBookLinkBean.m_fPtX;
                                            point.y = travelBookLinkBean.m_fPtY;
                                            LatLngPoint latLngPoint = MathLib.Mercat2LatLon(point);
                                            routeBean.setStaticLat(latLngPoint.getnStaticLat());
                                            routeBean.setStaticLng(latLngPoint.getnStaticLng());
                                            RouteLogic.getInstance().add(routeBean);
                                            // The host is finished only when the context is an
                                            // Activity; closeSpecial runs in both cases.
                                            if (mContext instanceof Activity){
                                                Activity mapActivity = (Activity) mContext;
                                                mapActivity.finish();
                                            }
                                            ActivityUtils.closeSpecial();
                                            break;
                                        case 2:
                                            InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(travelBookLinkBean);
                                            // position is the tapped grid cell, not the array
                                            // index i of the matching entry.
                                            SearchLogic.getInstance().clickHightItemIntentLogic(ActivityUtils.getTopActivity(), null, infoBarItem, 2, position, 0, 0);
                                            break;
                                        case 10:
                                            // Subscribers to MPoint on the default EventBus
                                            // receive the entry's x and y.
                                            EventBus.getDefault().post(new MPoint(travelBookLinkBean.m_fPtX,travelBookLinkBean.m_fPtY));
                                            if (mContext instanceof Activity){
                                                Activity mapActivity = (Activity) mContext;
                                                mapActivity.finish();
                                            }
                                            ActivityUtils.closeSpecial();
                                            break;
                                    }
                                    break;
                                }
                            }
                        });
                    }
                });

            }

        }
    };

    /**
     * initView runs before initData because the reply is handled through mHandler, which uses
     * gridview. The view is hidden right after the request starts and becomes visible only when an
     * INIT_SHOW_DATA message is handled.
     */
    public NearPlayView(Context context,int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        bitmapUtils = new BitmapUtils(mContext);
        initView();
        initData();
        setVisibility(GONE);
        Log.i("NearPlayView",type+"");
    }

    /**
     * Inflating with a null root means the layout's own root layout params are ignored, and
     * addView then applies LinearLayout defaults.
     */
    private void initView() {
        if(isInitView)
            return;
        isInitView = true;
        mInflater = LayoutInflater.from(mContext);

        view = mInflater.inflate(R.layout.brand_recomment_layout,null);
         textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(mContext.getString(com.login.R.string.sTopAttraction));
        gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        view_head = view.findViewById(R.id.view_head);
        view_bottom = view.findViewById(R.id.view_bottom);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        addView(view);
        // Passes the detail bean as it is at click time; before any successful reply its
        // destination array is still unset.
        ll_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TravelBookListActivity.class);
                intent.putExtra("travelBookbean",mTravelBookDetailBean);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Requests type 3 results for the province at the map centre, in the request language, around
     * the current position. On a reply with code "1" and non-empty lists, the first four names
     * fill the grid and every entry goes into the detail bean's array.
     */
    private void initData() {
        data.clear();
        int provinceId = JniMethods.GetProvinceIdByMapCenter();
        int languageType = Tools.getRequestLanguage();
        List<Integer> types = new LinkedList<>();
        types.add(3);
        MPoint point = CTopWnd.GetPosition();
        // The position is truncated to int, for example 1234.9 becomes 1234, before it is sent.
        int x = (int) point.x;
        int y = (int) point.y;
        HttpServicesImp.getInstance().searchPlay(types, provinceId, true, languageType, x, y, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json, boolean flag) {
                try {
                    JSONObject jb1 = new JSONObject(json);
                    // Any code other than "1" does nothing, so the view keeps its current
                    // visibility and the bean keeps its previous array.
                    if (jb1.optString("code").equals("1")) {
                        String json2 = jb1.optString("obj");
                        JSONObject jb2 = new JSONObject(json2);
                        // getJSONArray throws JSONException when a key is missing, which the catch
                        // below absorbs.
                        JSONArray poilist = jb2.getJSONArray("poilist");
                        JSONArray guidelist = jb2.getJSONArray("guidelist");
                        // Cleared again because the list may have changed since initData cleared
                        // it before sending the request.
                        data.clear();
                        // An empty poilist or guidelist ends processing here with the grid list
                        // empty and no message sent.
                        if (poilist == null || poilist.length() <= 0 || guidelist == null || guidelist.length() <= 0) {
                            return;
                        }
                        TravelBookLinkBean[] travelBookLinkBeans = new TravelBookLinkBean[poilist.length()];
                        // name keeps its last value across items when not set again
                        String name = null;
                        for (int i = 0; i < poilist.length(); i++) {
                            String onlinePhotoPath = null;
                            String m_photoId = null;
                            JSONObject poi = (JSONObject) poilist.get(i);
                            // Chooses the name field by language code, for example 8 reads nameEN;
                            // other codes assign nothing for this item.
                            switch (languageType) {
                                case 4:
                                    name = poi.optString("nameZH");
                                    break;
                                case 8:
                                    name = poi.optString("nameEN");
                                    break;
                                case 10:
                                    name = poi.optString("nameFR");
                                    break;
                            }
                            String x = poi.optString("x");
                            String y = poi.optString("y");
                            String poiRecommendedType = poi.optString("recomType");
                            String type = poi.optString("type");
                            String id = poi.optString("id");
                            String linkPoiId = poi.optString("id");
                            // Photo data comes from the first guide whose linkPoiId equals the
                            // POI's id; with no match both photo values stay null.
                            for (int j = 0; j < guidelist.length(); j++) {
                                JSONObject guide = (JSONObject) guidelist.get(j);
                                if (linkPoiId.equals(guide.optString("linkPoiId"))) {
                                    onlinePhotoPath = guide.optString("photoPath");
                                    m_photoId = guide.optString("mainPhoto");
                                    break;
                                }
                            }
                            // Only indices 0 to 3 reach the grid, so a poilist of six items gives
                            // four cells and a six-entry array.
                            if(i<=3) {
                                Jingqu jingqu = new Jingqu(name, onlinePhotoPath, m_photoId);
                                data.add(jingqu);
                            }

                            TravelBookLinkBean travelBookLinkBean = new TravelBookLinkBean();
                            travelBookLinkBean.m_strName = name;
                            // id, x, y, type and recomType must parse as numbers; an empty or missing
                            // mainPhoto gives 0.
                            travelBookLinkBean.m_nItemId = Integer.parseInt(id);
                            travelBookLinkBean.m_bSubBook = false;
                            travelBookLinkBean.m_bSubGlobalBook = false;
                            travelBookLinkBean.m_strHTMLPos = "";
                            // For example, mainPhoto "" gives 0 and "5021" gives 5021L; a
                            // non-numeric value throws NumberFormatException.
                            travelBookLinkBean.m_photoId = TextUtils.isEmpty(m_photoId) ? 0 : Long.parseLong(m_photoId);
                            travelBookLinkBean.m_nPackageId = 0;
                            travelBookLinkBean.m_sZipFullPath = "";
                            travelBookLinkBean.m_sOnlineRelativePath = onlinePhotoPath;
                            travelBookLinkBean.m_fPtX = Float.parseFloat(x);
                            travelBookLinkBean.m_fPtY = Float.parseFloat(y);
                            travelBookLinkBean.isOnline = true;
                            travelBookLinkBean.m_OrigPoitype = Integer.parseInt(type);
                            travelBookLinkBean.m_poiRecommendedType = Integer.parseInt(poiRecommendedType);
                            travelBookLinkBean.m_poiSponsorType = 1;
                            travelBookLinkBeans[i] = travelBookLinkBean;
                        }

                        // The array is stored and the message sent only after every item has
                        // parsed, so one bad number in any item leaves both the previous array and
                        // the view's visibility unchanged.
                        mTravelBookDetailBean.m_5PopularDestinations = travelBookLinkBeans;
                        // Showing the view and binding the adapter are left to mHandler rather
                        // than done in this callback.
                        Message msg = mHandler.obtainMessage();
                        msg.what = INIT_SHOW_DATA;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so a view hidden by the constructor or setType
            // stays hidden.
            @Override
            public void onFailure(HttpException error, String strMsg) {

            }
        });
    }

    /**
     * Stores the value, hides the view and requests again; it reappears only when the new reply
     * gets through parsing.
     */
    public void setType(int type) {
        this.type = type;
        setVisibility(GONE);
        initData();

    }

    /**
     * Shows or hides the view_head part of the inflated layout.
     */
    public void setHeadShow(boolean isHeadShow){
        if(isHeadShow){
            view_head.setVisibility(VISIBLE);
        }else{
            view_head.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the view_bottom part of the inflated layout.
     */
    public void setBottomShow(boolean isBottomShow){
        if(isBottomShow){
            view_bottom.setVisibility(VISIBLE);
        }else{
            view_bottom.setVisibility(GONE);
        }
    }

    /**
     * Told when the grid has data to show; the only call in the shown code passes true.
     */
    public interface ShowListener{
        public void showNotify(boolean isShow);
    }


    /**
     * One grid cell: display name, online photo path and main photo id, where both photo values
     * are null when no guide matched the POI.
     */
    private class Jingqu{
        String name;
        String onlinePhoto;
        String mainPhoto;
        public Jingqu(String name, String onlinePhoto,String mainPhoto){
            this.name = name;
            this.onlinePhoto = onlinePhoto;
            this.mainPhoto = mainPhoto;
        }
    }

    /**
     * Adapter over the shared list; each cell shows a name and an image loaded through the outer
     * view's BitmapUtils.
     */
    private class HotMapAdapter extends BaseAdapter {
        private Context context;
        private List<Jingqu> data;
        LayoutInflater mInflater;

        public HotMapAdapter(Context context,List<Jingqu> data){
            this.context = context;
            this.data = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells and getItem returns null for it.
            if(data == null)
                return 0;
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            if(data == null)
                return null;
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused, and their text and image view are looked up again on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.near_brand_item, parent, false);
            }

            TextView tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
            final ImageView iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);

            Jingqu jingqu = data.get(position);
            tv_brand.setText(jingqu.name);
            // The URL comes from the photo path and the main photo id, which is passed as a String
            // through concatenation.
            final String url = Tools.getOnlinePicUrl(jingqu.onlinePhoto, ""+jingqu.mainPhoto, false);
            Log.i("load", "url" + url + "position" + position);
            // On success the bitmap is set on the ImageView captured for this call.
            bitmapUtils.display(iv_brand, url, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView view, String s, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    Log.i("load", "load success" + url);
                    iv_brand.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String s, Drawable drawable) {
                    // A failed load is only logged; the image view is not changed here.
                    Log.i("load", "load failed");
                }
            });
            return convertView;
        }

    }
}
