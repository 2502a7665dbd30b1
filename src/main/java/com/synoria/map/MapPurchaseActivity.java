/*
 * Shows how long the world navigation map subscription remains valid and offers a one-item price
 * list from which the user can buy it. Loading first shows a dialog, reads the stored expiry on a
 * worker thread, and fetches prices either from Google Play inventory or from an HTTP price query,
 * depending on VersionDef.GOOGLE_PLAY_VERSION. Each background or callback result is posted as a
 * message code to mHandler, which updates views, shows toasts or closes the screen on the main
 * thread. A list tap runs the matching payment flow, records the purchase through
 * MapPurchaseLogic, then re-reads the expiry and rebuilds the price list.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.synoria.billing.AlipayUtils;
import com.synoria.billing.GooglePlayLogic;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.map.adapters.NewMapPriceAdapter;
import com.synoria.map.bean.MapPriceBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPurchaseActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    private TextView naviTv;
    /**
     * Written on the worker thread in getExpireTime and read in the SUCCESS branch; a value of -1
     * leaves the expiry text unchanged.
     */
    private long naviTime;
    /**
     * Keyed by the "id" of each server price entry; createPriceList reads only id 101.
     */
    private Map<Integer, Float> priceMap = new HashMap<>();
    private List<MapPriceBean> priceList = new ArrayList<>();
    /**
     * Maps a Play SKU to the formatted price string from its SkuDetails, filled by
     * getGooglePlayPrice.
     */
    private Map<String, String> googlePriceMap = new HashMap<>();

    /**
     * Request code handed to the Play purchase flow; the result comes back through
     * onActivityResult to the billing helper.
     */
    private static final int CODE_BUY = 1;
    /**
     * Message codes for mHandler: SUCCESS carries the expiry read, PURCHASE_* the payment outcome,
     * GET_* the price fetch.
     */
    private final int FAIL = 1;
    private final int SUCCESS = 2;
    private final int PURCHASE_FAIL = 3;
    private final int PURCHASE_SUCCESS = 4;
    private final int GET_FAIL = 5;
    private final int GET_SUCCESS = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_map_purchase);
        initView();
        initData();

    }

    private void initView(){
        naviTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_navi_expiretime);
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.sMapPurchase);
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.mlistview);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private void initData(){
        // The dialog stays up until GET_SUCCESS or GET_FAIL dismisses it; the expiry read and
        // price fetch run at the same time and reach the handler in whichever order they finish.
        DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
        getExpireTime();
        if(VersionDef.GOOGLE_PLAY_VERSION){
            getGooglePlayPrice();
        }else{
            HttpServicesImp.getInstance().queryMapSellPrice(new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String entity, boolean isJson) {
                    DialogShowLogic.dimissDialog();
                    // A non-JSON reply counts as a failed fetch and closes the screen through
                    // GET_FAIL.
                    if (isJson){
                        try {
                            JSONObject jsonObject =  new JSONObject(entity);
                            JSONArray jsonArray = jsonObject.getJSONArray("infor");
                            // An empty array still reaches GET_SUCCESS, leaving priceMap without
                            // entries.
                            if (jsonArray!=null&&jsonArray.length()!=0){
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    float price = (float) jsonObject1.getDouble("price");
                                    int id = jsonObject1.getInt("id");
                                    priceMap.put(id, price);
                                }
                            }
                            // Posted only once every entry has parsed; a JSONException is caught
                            // below and posts neither message.
                            mHandler.sendEmptyMessage(GET_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        mHandler.sendEmptyMessage(GET_FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException e, String errorMsg) {
                    mHandler.sendEmptyMessage(GET_FAIL);
                }
            });
        }
    }

    private void getExpireTime(){
        // The database read runs off the main thread; only the first element of the returned array
        // is kept, and SUCCESS tells the handler to show it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long expiretime[]=MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(Constant.BUY_WORLD_MAP_PAGCKAGEID, true);
                naviTime=expiretime[0];
                mHandler.sendEmptyMessage(SUCCESS);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(SynoriaApplication.mIabHelper == null) return;
            if (!SynoriaApplication.mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread, which is why all view changes are routed through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                {
                    if (naviTime != -1) {
                        // If isPerpetual reports true the paid-forever text replaces a date;
                        // otherwise the millisecond time is formatted as yyyy-MM-dd.
                        if(MapPurchaseLogic.getInstance().isPerpetual(naviTime)){
                            naviTv.setText(R.string.sPerpetualPaid);
                        }else{
                            String timeNavi = DateUtils.getTimeStr(naviTime, "yyyy-MM-dd");
                            naviTv.setText(timeNavi);
                        }
                    }
                    break;
                }
                case PURCHASE_FAIL:
                {
                    Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPurchaseFail), Toast.LENGTH_SHORT).show();
                    break;
                }
                case PURCHASE_SUCCESS:
                {
                    Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPurchaseSuccess), Toast.LENGTH_SHORT).show();
                    // A new adapter is set so the priceList rebuilt by the purchase callback is
                    // displayed.
                    mListView.setAdapter(new NewMapPriceAdapter(MapPurchaseActivity.this, priceList));
                    break;
                }
                case GET_FAIL:
                {
                    // Callbacks can arrive after the screen has already closed, so a destroyed
                    // activity ignores them.
                    if(MapPurchaseActivity.this.isDestroyed()) return;
                    if(DialogShowLogic.isDialogShowing()){
                        DialogShowLogic.dimissDialog();
                    }
                    // With no prices nothing can be bought, so the screen closes and the toast
                    // gives the reason.
                    MapPurchaseActivity.this.finish();
                    Toast.makeText(MapPurchaseActivity.this, getString(R.string.sGetBuyInfoFail), Toast.LENGTH_SHORT).show();
                    break;
                }
                case GET_SUCCESS:
                {
                    if(MapPurchaseActivity.this.isDestroyed()) return;
                    // Builds the list from whichever price map the platform branch filled.
                    createPriceList();
                    mListView.setAdapter(new NewMapPriceAdapter(MapPurchaseActivity.this, priceList));
                    if(DialogShowLogic.isDialogShowing()){
                        DialogShowLogic.dimissDialog();
                    }
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final MapPriceBean bean = priceList.get(position);
            // An item that cannot be bought only shows the paid-forever toast and starts no
            // payment.
            if(!bean.isbCanBuy()){
                Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPerpetualPaid), Toast.LENGTH_SHORT).show();
                return;
            }
            if(VersionDef.GOOGLE_PLAY_VERSION){
                // Play path runs three steps in order, purchase, consume, then record on the
                // server; a failure at any step posts PURCHASE_FAIL and stops the chain.
                GooglePlayLogic.getInstance().launchPurchaseFlow(MapPurchaseActivity.this, bean.getProductId(), CODE_BUY, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isFailure()) {
                            mHandler.sendEmptyMessage(PURCHASE_FAIL);
                            return;
                        } else {
                            // Consuming the purchase lets the same monthly SKU be bought again
                            // later.
                            GooglePlayLogic.getInstance().comsumeSinglePurchase(info, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {

                                    if(result.isFailure()){
                                        mHandler.sendEmptyMessage(PURCHASE_FAIL);
                                        return;
                                    }
                                    // Code 0 means the record was stored; the expiry is then
                                    // re-read and the list rebuilt before PURCHASE_SUCCESS resets
                                    // the adapter.
                                    MapPurchaseLogic.getInstance().updatePurchaseRecord(bean.getPackageId(), bean.getOptionType(), bean.getPrice(), bean.getDays(), "google", new MapPurchaseLogic.CallBack() {
                                        @Override
                                        public void callback(int code) {
                                            if(code==0){
                                                getExpireTime();
                                                createPriceList();
                                                mHandler.sendEmptyMessage(PURCHASE_SUCCESS);
                                            }else{
                                                mHandler.sendEmptyMessage(PURCHASE_FAIL);
                                            }
                                        }
                                    });
                                }
                            });

                        }

                    }

                }, "synoria product");
            }else{
                // Other builds pay the item's price under its order name; an unsuccessful payment
                // posts no message, so no toast appears.
                float price = bean.getPrice();
                AlipayUtils.alipayNoService(MapPurchaseActivity.this, bean.getOrderName(), price, new AlipayUtils.PayCallBack() {
                    @Override
                    public void callback(String tradeNo, boolean isSucess) {
                        if(isSucess){
                            // Same recording step as the Play branch, with its own channel label
                            // in place of "google".
                            MapPurchaseLogic.getInstance().updatePurchaseRecord(bean.getPackageId(), bean.getOptionType(), bean.getPrice(), bean.getDays(), "\u652f\u4ed8\u5b9d", new MapPurchaseLogic.CallBack() {
                                @Override
                                public void callback(int code) {
                                    if(code==0){
                                        getExpireTime();
                                        createPriceList();
                                        mHandler.sendEmptyMessage(PURCHASE_SUCCESS);
                                    }else{
                                        mHandler.sendEmptyMessage(PURCHASE_FAIL);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    };
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }

    }

    /**
     * Clears the list and adds exactly one 30-day world map entry: on Play it carries SKU
     * "monthlynavigation" with the Play price string, otherwise the server price stored under id
     * 101. Callers must set a new adapter afterwards for the change to show.
     */
    public void createPriceList(){
        priceList.clear();
        if(VersionDef.GOOGLE_PLAY_VERSION){
            priceList.add(
                    (new MapPriceBean(Constant.BUY_WORLD_MAP_PAGCKAGEID, getString(R.string.sMapPurchaseWorld1Month), googlePriceMap.get("monthlynavigation"), 0, 30, true, "monthlynavigation"))
            );}else{
            priceList.add(
                    (new MapPriceBean(Constant.BUY_WORLD_MAP_PAGCKAGEID, getString(R.string.sMapPurchaseWorld1Month), priceMap.get(101), 0, 30, true))
            );
        }
    }

    public void getGooglePlayPrice(){
        // Only one SKU is queried, so the price map gains at most one entry.
        final List<String> skuList = new ArrayList<>();
        skuList.add("monthlynavigation");
        GooglePlayLogic.getInstance().queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // A failed inventory query closes the screen through GET_FAIL, like a failed HTTP
                // fetch.
                if (result.isFailure()) {
                    mHandler.sendEmptyMessage(GET_FAIL);
                    return;
                }

                for (int i = 0; i < skuList.size(); i++) {
                    String sku = skuList.get(i);
                    SkuDetails info = inv.getSkuDetails(sku);
                    // A SKU with no details is left out of googlePriceMap, and GET_SUCCESS is
                    // still posted.
                    if (info != null) {
                        googlePriceMap.put(sku, info.getPrice());
                    }
                }
                mHandler.sendEmptyMessage(GET_SUCCESS);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the activity when the screen closes
        // mid-load.
        if(DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }
    }
}
