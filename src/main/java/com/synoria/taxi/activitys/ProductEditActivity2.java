/*
 * Edits one product's name, keywords, description, link, category, price options and photos. When
 * finished, it either hands the ProductInfoBean back to the caller or, when launched with type
 * "personal", uploads the product itself. initData seeds two beans from the launching intent: bean
 * is what gets sent, and editBean collects each accepted change so the exit check can compare the
 * two. Field edits come back through onActivityResult, price lists also through EventBus, and
 * category picks through static names read in onResume. The upload is a chain: getDIFM fetches the
 * existing products, then mHandler numbers the new one, uploads its photos, posts the product and
 * finishes on ADDPRO_CODE.
 */
package com.synoria.taxi.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.FirstCategoryActivity;
import com.synoria.buz.login.activitys.SecondCategoryActivity;
import com.synoria.map.SwipeBackTopActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ReadAssetUtils;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own row and button clicks; onClick dispatches them by view id.
 */
public class ProductEditActivity2 extends SwipeBackTopActivity implements
        View.OnClickListener {
    private TextView topTitle;
    private TextView price_option_content;
    private TextView name_content;
    private TextView category_content;
    private TextView key_content;
    private TextView des_content;
    private TextView url_content;
    private GridView mGridView;
    private PhotoGridViewAdapter photoAdapter;
    /**
     * Public and static, so they outlive this instance and are visible to any class. initData
     * replaces both with new empty lists each time the screen is built. localImgList holds the
     * product's existing local images and selectImgList the newly picked ones; the two are merged
     * on send.
     */
    public static List<ImageItem> localImgList = null;
    public static List<ImageItem> selectImgList = null;
    /**
     * Photos already on the server. Photos deleted in the preview are removed from this list, and
     * its size lowers how many new photos may be added.
     */
    private List<PhotoInfo> onlineImgList = null;
    /**
     * Holds the last batch of photos the preview screen reported as deleted; it is used only to
     * remove them from onlineImgList.
     */
    private List<PhotoInfo> delImgList;
    private Context context = this;
    private Intent intent;
    /**
     * Static copy built in initView that starts equal to the incoming bean and takes every
     * accepted field change, so isNomodifyDialog can compare it with bean.
     */
    public static ProductInfoBean editBean;
    /**
     * The bean that is sent or returned. A missing intent extra is replaced by an empty bean in
     * initData, and onClick overwrites its fields from the labels on send.
     */
    private ProductInfoBean bean;
    /**
     * Caller's list position from the intent, echoed back unchanged in the returned result.
     */
    private int position;
    /*多价格选择*/
    private LinearLayout ll_price_option;
    private List<ProductDetail> productlist;
    private List<String> groups = new ArrayList<String>();//一级分类
    private List<List<String>> childs = new ArrayList<List<String>>();//二级分类
    /**
     * One map per price option, with "price" and "option" keys, filled in initData.
     */
    private List<Map<String, Object>> contents;
    /**
     * Category text written to the bean on send. It is seeded from the bean and replaced by the
     * pick applied in onResume or returned under CATEGORY_REQUEST_CODE.
     */
    private String categoryPosition;
    /**
     * Read once when the instance is constructed, and used by both server calls.
     */
    private long userId = SettingUtil.getInstance().getUserId();
    private List<ProductInfoBean> list;
    /**
     * Set to the server's product count plus one just before the upload, replacing the productNum
     * + 1 order set on send.
     */
    private int orderNum;
    /**
     * Product count passed by the caller, 0 when absent; the returned bean's order number is this
     * plus one.
     */
    private int productNum;
    /**
     * Upper bound on online plus newly added photos; for example, with 3 online photos at most 7
     * more can be chosen.
     */
    private int maxProductPhotos = 10;
    /**
     * Launch mode from the "type" extra; only "personal" makes this screen upload the product
     * itself.
     */
    private String type;
    private LinearLayout ll_category;
    private LinearLayout ll_keyword;
    /**
     * Request codes for the screens this activity starts; onActivityResult routes each result by
     * them.
     */
    private final int NAME_REQUEST_CODE = 301;
    private final int KEY_REQUEST_CODE = 302;
    private final int DES_REQUEST_CODE = 303;
    private final int URL_REQUEST_CODE = 304;
    private final int POIINFOPHOTO_CODE = 305;

    private final int PRICEOPTION_REQUEST_CODE = 306;
    private final int CATEGORY_REQUEST_CODE = 307;
    private final int OWNER_CATEGORY_REQUEST_CODE = 308;

    /**
     * Handler message codes matched only in mHandler's switch, so sharing the values 307 and 308
     * with the request codes above causes no overlap.
     */
    public final int ADDPRO_CODE = 307;
    public final int GETDIFMINFO_CODE = 308;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_product_edit);
        Tools.setStatusBarStyle(this, 0, true);

        // Undone in onDestroy; while registered, onEventMainThread receives price lists.
        EventBus.getDefault().register(this);
        // Must run before initView, because initData looks up a stored category's indices in
        // childs.
        getProductCategory();// 获取分类
        initView();
    }

    /**
     * Receives the results of the two server calls. GETDIFMINFO_CODE continues the upload chain
     * and ADDPRO_CODE ends it.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // obj carries the response text, or null on any failure.
            String response = (String) msg.obj;
            switch (msg.what) {
                // Final step. On success it clears the shared photo selection and closes the
                // screen; on failure it clears the selection too but leaves the screen open.
                case ADDPRO_CODE:
                    if (response != null) {
                        Tools.showToast(R.string.sSendSuccess);
                        DialogShowLogic.dimissDialog();
                        selectBitmapClear();
                        Tools.hideKeyBoard(context);
                        finish();
                    } else {
                        DialogShowLogic.dimissDialog();
                        selectBitmapClear();
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                // Middle step, reached from getDIFM; a null response stops the chain here with the
                // dialog closed.
                case GETDIFMINFO_CODE:
                    if (response == null) {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sSendFail);
                    } else {
                        // The new product goes after the existing ones: with 4 products parsed,
                        // orderNum becomes 5, and a list that parses to null gives 1.
                        list = ToJsonUtils.parseProductInfo(response);
                        if (list == null) {
                            orderNum = 1;
                        } else {
                            orderNum = list.size() + 1;
                        }
                        bean.setOrderNum(orderNum);
                        // Photos go up first; the product request is sent only from this callback,
                        // using the returned photo records instead of the local images.
                        SendPhotoUtils.uploadPhotos(bean.getImages(), "product",
                                new SendPhotoUtils.SendPhotoCallback() {
                                    @Override
                                    public void success(List<PhotoInfo> photoInfoList) {
                                        // 去掉空图片
                                        photoInfoList.removeAll(Collections.singleton(null));
                                        //如果有一张图片失败不在提交请求
                                        if (photoInfoList.size() != bean.getImages().size()) {
                                            // For example, 3 images with one failed upload leave 2
                                            // entries after the nulls are stripped, so a null
                                            // message ends the chain as a failure.
                                            mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
                                            return;
                                        } else {
                                            // Posts the product with the same literal 3 that
                                            // getDIFM passes when fetching, along with the
                                            // computed order, the uploaded photo records and the
                                            // price options as JSON.
                                            HttpServicesImp.getInstance().addOnlinePoiProduct(userId, 3,
                                                    bean.getOrderNum(), bean.getProductName(),
                                                    bean.getKeyWords(), bean.getDescription(),
                                                    photoInfoList, bean.getUrl(),
                                                    bean.getCategory(),
                                                    ToJsonUtils.getProductDetailsJson(
                                                            bean.getProductDetails()).toString(), null, null, new HttpServicesImp.HttpRequestCallBack2() {
                                                        @Override
                                                        public void onSuccess(String result, boolean success) {
                                                            if (success) {
                                                                // 删除选择工作目录中图片缓存
                                                                new Thread(new Runnable() {
                                                                    public void run() {
                                                                        Bimp.delSelectFile((ArrayList<ImageItem>) bean.getImages());
                                                                    }
                                                                }).start();
                                                            } else {
                                                                // A rejected request becomes a null result so
                                                                // mHandler takes its failure branch.
                                                                result = null;
                                                            }
                                                            mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, result));
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                    break;
            }
        }
    };

    private void initView() {
        editBean = new ProductInfoBean();
        name_content = (TextView) findViewById(com.synoria.worldlist.R.id.name_content);
        key_content = (TextView) findViewById(com.synoria.worldlist.R.id.key_content);
        des_content = (TextView) findViewById(com.synoria.worldlist.R.id.des_content);
        url_content = (TextView) findViewById(com.synoria.worldlist.R.id.url_content);
        category_content = (TextView) findViewById(com.synoria.worldlist.R.id.category_content);
        price_option_content = (TextView) findViewById(com.synoria.worldlist.R.id.price_option_content);
        TextView tvSend = (TextView) findViewById(R.id.send_btn);
        tvSend.setText(R.string.sDone);
        tvSend.setVisibility(View.VISIBLE);
        mGridView = (GridView) findViewById(com.synoria.worldlist.R.id.grid_view);
        // Seven photo columns in landscape and four in portrait; onConfigurationChanged reapplies
        // the same rule.
        if (Tools.isLandscape(this))
            mGridView.setNumColumns(7);
        else
            mGridView.setNumColumns(4);
        ll_category = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_category);
        ll_keyword = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_keyword);
        ll_price_option = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_price_option);
        if (!VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT)
        {
            ll_category.setVisibility(View.GONE);
            ll_keyword.setVisibility(View.GONE);
            ll_price_option.setVisibility(View.GONE);
        }else{
            ll_category.setVisibility(View.VISIBLE);
            ll_keyword.setVisibility(View.VISIBLE);
            ll_price_option.setVisibility(View.VISIBLE);
        }
        topTitle = (TextView) findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.sNewProduct);
        // Runs after the default title is set, so an incoming product replaces that title with the
        // product name.
        initData();
        clickListener();
    }

    /**
     * Reads the extras "productNum", "productinfobean", "type" and "position". With a bean, every
     * field is copied into editBean and shown in the labels; without one, an empty bean is
     * created. Both paths then build the photo adapter and the price summary.
     */
    private void initData() {
        contents = new ArrayList<Map<String, Object>>();
        productlist = new ArrayList<>();
        onlineImgList = new ArrayList<>();
        // Fresh lists on each creation, so the static fields do not carry selections over from an
        // earlier instance of this screen.
        localImgList = new ArrayList<>();
        selectImgList = new ArrayList<>();
        delImgList = new ArrayList<>();
        intent = getIntent();
        productNum = intent.getIntExtra("productNum", 0);
        bean = (ProductInfoBean) intent.getSerializableExtra("productinfobean");
        type = intent.getStringExtra("type");
        position = intent.getIntExtra("position", 0);
        if (bean != null) {
            editBean.setPoiId(bean.getPoiId());
            editBean.setPoiResourceType(bean.getPoiResourceType());
            editBean.setRank(bean.getRank());
            editBean.setProductName(bean.getProductName());
            editBean.setKeyWords(bean.getKeyWords());
            editBean.setOrderNum(bean.getOrderNum());
            editBean.setDescription(bean.getDescription());
            editBean.setPhotos(bean.getPhotos());
            editBean.setImages(bean.getImages());
            editBean.setUrl(bean.getUrl());
            editBean.setCategory(bean.getCategory());
            editBean.setProductDetails(bean.getProductDetails());
            editBean.setCurrency(bean.getCurrency());
            editBean.setSailed(bean.getSailed());
            editBean.setLikeNum(bean.getLikeNum());
            editBean.setId(bean.getId());
            editBean.setProductType(bean.getProductType());
            editBean.setBrand(bean.getBrand());
            editBean.setAdd(bean.isAdd());
            topTitle.setText(bean.getProductName());
            name_content.setText(bean.getProductName());
            key_content.setText(bean.getKeyWords());
            des_content.setText(bean.getDescription());
            url_content.setText(bean.getUrl());
            // Takes the bean's own list reference; later price results reassign productlist rather
            // than editing this list.
            productlist = bean.getProductDetails();
            //加载价格和单位
            for (int i = 0; i < productlist.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("price", productlist.get(i).getPrice() + "");
                map.put("option", productlist.get(i).getSize_desc());
                contents.add(map);
            }
            onlineImgList.clear();
            if (bean.getPhotos() != null) onlineImgList.addAll(bean.getPhotos());
            localImgList.clear();
            if (bean.getImages() != null) localImgList.addAll(bean.getImages());
            categoryPosition = bean.getCategory();
            if (categoryPosition != null) {
                // The stored category holds two indices, group then child, separated by 'q' or
                // '-'. For example "2q5" selects childs[2][5]. If the text is not numeric, as for
                // a "group-child" name picked in onResume, it is shown as stored; if an index is
                // out of range, the label is set to an empty string.
                String[] position = categoryPosition.replace("q", "-").split("-");
                String str = "";
                try {
                    str = childs.get(Integer.parseInt(position[0])).get(Integer.parseInt(position[1]));
                } catch (NumberFormatException e) {
                    str = categoryPosition;
                } catch (Exception e) {
                }
                category_content.setText(str);
            }
        } else {
            bean = new ProductInfoBean();
        }
        // The adapter shows the newly picked images alongside the online photos. The add limit is
        // what is left of 10, clamped at 0: 12 online photos give 0, and 3 give 7.
        photoAdapter = new PhotoGridViewAdapter(context, selectImgList, onlineImgList);
        int canAddTotle = maxProductPhotos - onlineImgList.size();
        int mCanAddTotle = canAddTotle < 0 ? 0 : canAddTotle;
        photoAdapter.setMaxCount(mCanAddTotle);
        mGridView.setAdapter(photoAdapter);
        // Summarises the options as a range. Prices 5, 2 and 9 give min 2 and max 9; each is
        // converted for the bean's currency by Tools.getPriceByUnit, formatted by Tools.operFloat
        // and shown as "min - max unit". A single option shows only its price, and an empty list
        // leaves the label as it is.
        if (productlist.size() != 0) {
            float[] array = new float[productlist.size()];
            for (int j = 0; j < productlist.size(); j++) {
                array[j] = productlist.get(j).getPrice();
            }
            float min = array[0];
            float max = array[0];
            for (float value : array) {
                if (min > value) {
                    min = value;
                }
                if (max < value) {
                    max = value;
                }
            }
            min = Tools.getPriceByUnit(min, bean.getCurrency());
            max = Tools.getPriceByUnit(max, bean.getCurrency());
            String strMin = min + "";
            String strMax = max + "";
            strMin = Tools.operFloat(strMin, "0", 1);
            strMax = Tools.operFloat(strMax, "0", 1);
            if (productlist.size() == 1) {
                price_option_content.setText(strMin + " " + Tools.getShowUnit());
            }
            if (productlist.size() > 1) {
                price_option_content.setText(strMin + " - " + strMax + " " + Tools.getShowUnit());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. When both static names
        // from the category screens are set, they are joined as "first-second" and become the
        // label, categoryPosition and editBean's category, replacing any category loaded in
        // initData.
        if (!TextUtils.isEmpty(FirstCategoryActivity.pidName) && !TextUtils.isEmpty(SecondCategoryActivity.groupName)) {
            String desc = FirstCategoryActivity.pidName + "-" + SecondCategoryActivity.groupName;
            category_content.setText(desc);
            categoryPosition = category_content.getText().toString();
            editBean.setCategory(desc);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The received list replaces productlist and is what gets sent. Unlike the other two
     * summaries, it formats the raw prices to two decimals with no currency conversion, so prices
     * 2 and 9 show as "2.00-9.00 unit". editBean is not updated here.
     */
    @Subscribe
    public void onEventMainThread(MultiplePriceEvent event) {
        productlist = event.getMutiplePrice();
        if (productlist.size() != 0) {
            float[] array = new float[productlist.size()];
            for (int i = 0; i < productlist.size(); i++) {
                array[i] = productlist.get(i).getPrice();
            }
            float min = array[0];
            float max = array[0];
            for (float value : array) {
                if (min > value) {
                    min = value;
                }

                if (max < value) {
                    max = value;
                }
            }

            String strMin = String.format("%.2f", min);
            String strMax = String.format("%.2f", max);

            if (productlist.size() == 1) {
                price_option_content.setText(strMin + " " + Tools.getShowUnit());
            }

            if (productlist.size() > 1) {
                price_option_content.setText(strMin + "-" + strMax + " " + Tools.getShowUnit());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the unsaved-changes check instead of closing directly; the
        // method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isNomodifyDialog();
        }

        return false;
    }

    private void clickListener() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_des).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_price_option).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_category).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_name).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_keyword).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_url).setOnClickListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The limit is recomputed on each tap into the shared Bimp.CAN_ADD_MAX_COUNT: 10
                // minus the online photos, clamped at 0.
                int onPhotoSize = onlineImgList == null ? 0 : onlineImgList.size();
                Bimp.CAN_ADD_MAX_COUNT = maxProductPhotos - onPhotoSize < 0 ? 0 : maxProductPhotos - onPhotoSize;

                // Once the picked images reach the limit, every cell opens the preview. Otherwise
                // the last cell opens the local picker and the other cells open the preview at
                // their position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineImgList);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);
                } else if (position == photoAdapter.getCount() - 1) {
                    Intent intent = new Intent(context, LocalImageListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    // The preview gets the tapped position and the online photos, and reports
                    // deleted photos back under POIINFOPHOTO_CODE.
                    Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineImgList);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each text row opens ChangeSingleInfoActivity with the label's current text, a hint and a
        // length limit: 100 for name and keywords, 300 for link and description. The edited text
        // returns under that row's request code.
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.rl_name) {   //编辑商品名称
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sEditProductName));
            String nameContent = name_content.getText().toString();
            intent.putExtra("content", nameContent);
            intent.putExtra("hint", getString(R.string.sEditProductName));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 100);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, NAME_REQUEST_CODE);
        } else if (id == com.synoria.worldlist.R.id.rl_keyword) {  //编辑关键字
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sKeyWords));
            String keyString = key_content.getText().toString();
            intent.putExtra("content", keyString);
            intent.putExtra("hint", getString(R.string.sKeyWordsTip));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 100);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, KEY_REQUEST_CODE);
        } else if (id == com.synoria.worldlist.R.id.rl_url) { //编辑链接
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sURL));
            String urlString = url_content.getText().toString();
            intent.putExtra("content", urlString);
            intent.putExtra("hint", getString(R.string.sURL));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 300);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, URL_REQUEST_CODE);
        } else if (id == com.synoria.worldlist.R.id.rl_des) { //编辑商品描述
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sDescription));
            String contentContent = des_content.getText().toString();
            intent.putExtra("content", contentContent);
            intent.putExtra("hint", getString(R.string.sDescription));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 300);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, DES_REQUEST_CODE);
        } else if (id == com.synoria.worldlist.R.id.rl_price_option) {
            if (productlist.size() > 1) {
                intent = new Intent(ProductEditActivity2.this, MultiplePriceActivity1.class);
                intent.putExtra("productDetails", (Serializable) productlist);
                intent.putExtra("currency", bean.getCurrency());
            } else {
                intent = new Intent(ProductEditActivity2.this, MultiplePriceActivity1.class);
                intent.putExtra("productDetails", (Serializable) productlist);
                intent.putExtra("currency", bean.getCurrency());
            }
            startActivityForResult(intent, PRICEOPTION_REQUEST_CODE);
        } else if (id == com.synoria.worldlist.R.id.rl_category) {
            // Started without a request code; the chosen names are read back from static fields in
            // onResume.
            intent = new Intent(ProductEditActivity2.this, FirstCategoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.send_btn) {
            // Photos (online or newly picked), name and description are required and are checked
            // in that order, with a toast for the first one missing. Keywords and link may be
            // empty.
            String name = name_content.getText().toString();
            String content = des_content.getText().toString();
            String keyWords = key_content.getText().toString();
            String url = url_content.getText().toString();
            if (selectImgList.size() + onlineImgList.size() == 0) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sProductPhoto)));
            } else if (name.equals("")) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sName)));
            } else if (content.equals("")) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sDescription)));
            } else {
                if (bean == null) {
                    bean = new ProductInfoBean();
                }
                bean.setProductName(name);
                bean.setKeyWords(keyWords);
                bean.setDescription(content);
                bean.setUrl(url);
                bean.setProductDetails(productlist);
                bean.setPhotos(onlineImgList);
                // May still be null for a new product with no category picked.
                bean.setCategory(categoryPosition);
                // Provisional order; the personal upload path replaces it with the server count
                // plus one.
                bean.setOrderNum(productNum + 1);
                /*选择图片和原本图片合并一起上传*/
                List<ImageItem> allImgList = new ArrayList<>(localImgList);
                // Existing local images come first, then the new picks; this merged list is what
                // gets uploaded.
                allImgList.addAll(selectImgList);
                bean.setImages(allImgList);
                // Any other or missing type returns the bean and position as the result. That
                // result rides on the intent field, which is the launching intent unless a row's
                // editor was opened since, in which case it is that editor's intent.
                if (type != null && type.equals("personal")) {
                    addPro(bean);
                } else {
                    intent.putExtra("productInfoBean", bean);
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    selectBitmapClear();
                    Tools.hideKeyBoard(context);
                    finish();
                }
            }
        } else if (id == R.id.btnBack) {
            isNomodifyDialog();
        }
    }

    private void isNomodifyDialog() {
        // Closes at once when bean equals editBean under ProductInfoBean.equals. Otherwise it asks
        // first, and only Yes clears the shared selection and closes.
        if (bean.equals(editBean)) {
            selectBitmapClear();
            Tools.hideKeyBoard(context);
            finish();
        } else {
            new AlertDialog.Builder(context).setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            selectBitmapClear();
                            Tools.hideKeyBoard(context);
                            finish();
                        }
                    }).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result except RESULT_CANCELED is handled.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case NAME_REQUEST_CODE:
                    // For the text rows, the label changes only for non-empty text, but editBean
                    // takes the returned value even when it is empty or null. Clearing a field
                    // therefore still counts as a change on exit.
                    String nameString = intent.getStringExtra("content");
                    if (!(TextUtils.isEmpty(nameString))) {
                        name_content.setText(nameString);
                    }
                    editBean.setProductName(nameString);
                    break;
                case KEY_REQUEST_CODE:
                    String keyString = intent.getStringExtra("content");
                    if (!(TextUtils.isEmpty(keyString))) {
                        key_content.setText(keyString);
                    }
                    editBean.setKeyWords(keyString);
                    break;
                case DES_REQUEST_CODE:
                    String desString = intent.getStringExtra("content");
                    if (!(TextUtils.isEmpty(desString))) {
                        des_content.setText(desString);
                    }
                    editBean.setDescription(desString);
                    break;
                case URL_REQUEST_CODE:
                    String urlString = intent.getStringExtra("content");
                    if (!(TextUtils.isEmpty(urlString))) {
                        url_content.setText(urlString);
                    }
                    editBean.setUrl(urlString);
                    break;
                case POIINFOPHOTO_CODE:
                    if (intent != null) {
                        // "data" holds the photos removed in the preview. They leave
                        // onlineImgList, which frees room under the 10-photo limit on the next
                        // grid tap, and editBean is given that same list.
                        List<PhotoInfo> list = (List<PhotoInfo>) intent.getSerializableExtra("data");
                        if (list != null && list.size() > 0) {
                            delImgList.clear();
                            delImgList.addAll(list);
                            onlineImgList.removeAll(delImgList);
                            photoAdapter.notifyDataSetChanged();
                        }
                        editBean.setPhotos(onlineImgList);
                    }
                    break;
                case PRICEOPTION_REQUEST_CODE:
                    // Same range summary as initData, but the converted values are first formatted
                    // to two decimals and then passed through Tools.operFloat. A single option is
                    // shown with no space before the unit. editBean records the new list only when
                    // it is non-empty.
                    productlist = (List<ProductDetail>) intent.getSerializableExtra("productDetails");
                    if (productlist.size() != 0) {
                        float[] array = new float[productlist.size()];
                        for (int i = 0; i < productlist.size(); i++) {
                            array[i] = productlist.get(i).getPrice();
                        }
                        float min = array[0];
                        float max = array[0];
                        for (float value : array) {
                            if (min > value) {
                                min = value;
                            }
                            if (max < value) {
                                max = value;
                            }
                        }
                        min = Tools.getPriceByUnit(min, bean.getCurrency());
                        max = Tools.getPriceByUnit(max, bean.getCurrency());
                        String strMin = String.format("%.2f", min);
                        String strMax = String.format("%.2f", max);
                        if (productlist.size() == 1) {
                            strMin = Tools.operFloat(strMin + "", "0", 1);
                            price_option_content.setText(strMin + Tools.getShowUnit());
                        }
                        if (productlist.size() > 1) {
                            strMin = Tools.operFloat(strMin + "", "0", 1);
                            strMax = Tools.operFloat(strMax + "", "0", 1);
                            price_option_content.setText(strMin + "-" + strMax + " " + Tools.getShowUnit());
                        }
                        editBean.setProductDetails(productlist);
                    }
                    break;
                case CATEGORY_REQUEST_CODE:
                    // The result carries a display name under "child" and the stored category text
                    // under "position".
                    String child = intent.getStringExtra("child");
                    category_content.setText(child);
                    categoryPosition = intent.getStringExtra("position");
                    editBean.setCategory(categoryPosition);
                    break;
                case OWNER_CATEGORY_REQUEST_CODE:
                    String result = intent.getStringExtra("content");
                    break;
            }
        }
    }

    /**
     * Resets the shared Bimp picker state, setting the add limit back to 4 and emptying the
     * temporary selection. It is called on every path that closes this screen and after a failed
     * upload.
     */
    public void selectBitmapClear() {
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
    }


    /**
     * Parses the asset text into groups and childs. Blocks are separated by a blank line; the
     * first line of a block is the group and the remaining lines are its children, with every "•"
     * removed. For example, "Food\n•Rice\n•Tea" adds group "Food" with children "Rice" and "Tea".
     * Index i of groups matches index i of childs.
     */
    private void getProductCategory() {
        String text = ReadAssetUtils.readAssetFile(context);
        String blocks[] = text.split("\n\n");
        String items[][] = new String[blocks.length][];
        for (int i = 0; i < blocks.length; i++) {
            String lines[] = blocks[i].split("\n");
            items[i] = new String[lines.length];
            List<String> child = new ArrayList<String>();
            for (int j = 0; j < lines.length; j++) {
                items[i][j] = lines[j].toString();
                items[i][j] = items[i][j].replace("•", "");
                child.add(items[i][j].toString());
            }
            child.remove(0);//删除第一个元素
            childs.add(child);
            groups.add(items[i][0].toString());
        }
    }

    //默认加载我的商品
    public void getDIFM() {
        // First step of the upload chain. It fetches the user's existing products; a failed or
        // rejected request posts null, and a good response is passed through
        // CTopWnd.RevertJSONPhotoSequence before mHandler parses it.
        HttpServicesImp.getInstance().getOnlinePoiProducts(userId, 3, new HttpServicesImp.HttpRequestCallBack2() {

            @Override
            public void onSuccess(String result, boolean success) {
                if (!success) {
                    result = null;
                }
                String json;
                if (result != null) {
                    json = CTopWnd.RevertJSONPhotoSequence(result);
                } else {
                    json = result;
                }
                mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, json));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, null));
            }
        });
    }

    public void addPro(ProductInfoBean bean) {
        // mHandler dismisses this dialog on each failure and on success. The argument is the same
        // object as the bean field, which the chain reads.
        DialogShowLogic.showDialog(context, getString(R.string.sLoading), true);
        getDIFM();
    }


    /**
     * Android calls this only for changes the activity declares it handles itself; it reapplies
     * the 7- or 4-column rule.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this))
            mGridView.setNumColumns(7);
        else
            mGridView.setNumColumns(4);
    }
}
